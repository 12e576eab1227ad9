/*
 * Gson model of the sign-in reply. getData() and getUserInfo() each return null when the reply
 * lacks that object, so the token can be reached only after two null checks.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the phone and WeChat sign-in: {code, msg, data:{userinfo:{token, user_id}}}.
 */
public class LoginBean {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * The JSON key is all lower case, unlike the field name.
         */
        @SerializedName("userinfo")
        private UserInfo userInfo;

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }

    public static class UserInfo {
        private String token;
        private String user_id;

        public String getToken() {
            return token;
        }

        public String getUser_id() {
            return user_id;
        }
    }
}
