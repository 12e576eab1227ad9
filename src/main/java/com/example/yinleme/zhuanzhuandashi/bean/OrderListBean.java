/*
 * Holds the order-history reply: a status code, a message and a list of Data entries, one per
 * order, with its number, package name, amount, payment state and creation time. Every field is a
 * plain holder with a getter and setter and no logic, so data stays null until something sets it
 * and readers must check for that.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/**
 * Reply of MyApi.getOrderList: the signed-in user's orders.
 */
public class OrderListBean {
    private int code;
    private String msg;
    private List<Data> data;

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

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        private String order_sn;
        /** Package name, e.g. "年度会员". */
        private String name;
        /**
         * Amount as text; parse it before any arithmetic.
         */
        private String money;
        /** "1" paid, anything else unpaid. */
        private String status;
        /** Creation time in seconds since the epoch. */
        private long createtime;

        public String getOrder_sn() {
            return order_sn;
        }

        public void setOrder_sn(String order_sn) {
            this.order_sn = order_sn;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Seconds, while java.util.Date counts milliseconds: multiply by 1000 first, e.g. 1
         * becomes 1000.
         */
        public long getCreatetime() {
            return createtime;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
        }
    }
}
