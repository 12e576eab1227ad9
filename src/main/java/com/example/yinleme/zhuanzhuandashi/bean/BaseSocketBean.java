/*
 * Holds the common reply fields. The no-argument constructor leaves code at 0 and msg and data
 * null, so such an instance never reads as a success.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * The common server reply {code, msg, data}; code 1 means success.
 */
public class BaseSocketBean {
    private int code;
    private String msg;
    private Object data;

    public BaseSocketBean() {
    }

    public BaseSocketBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public BaseSocketBean(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
