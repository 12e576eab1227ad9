/*
 * Gson model of the package purchase reply: code and msg at the top, and a Data object with an
 * order number and the signed fields of a WeChat payment request. Each field has a getter and a
 * setter, so it can be filled by Gson or by hand. Nothing is checked, and a key absent from the
 * JSON leaves its field null.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of MyApi.buyPack: the order created for a package and the WeChat Pay parameters that
 * OpenVipActivity hands to the WeChat SDK as a PayReq.
 */
public class BuyPackBean {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Field names other than packageValue match the JSON keys as they are.
         */
        private String order_sn;
        private String appid;
        private String partnerid;
        private String prepayid;
        // "package" is a Java keyword, so the field takes another name.
        @SerializedName("package")
        private String packageValue;
        private String noncestr;
        /**
         * Kept as text, like every other payment field.
         */
        private String timestamp;
        /**
         * The signature covers the other payment fields, so none of them may be altered before
         * they go to the SDK.
         */
        private String sign;

        public String getOrder_sn() {
            return order_sn;
        }

        public void setOrder_sn(String order_sn) {
            this.order_sn = order_sn;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        /**
         * Returns the value of the JSON key package.
         */
        public String getPackageValue() {
            return packageValue;
        }

        public void setPackageValue(String packageValue) {
            this.packageValue = packageValue;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
