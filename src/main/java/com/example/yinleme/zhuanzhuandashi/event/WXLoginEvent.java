package com.example.yinleme.zhuanzhuandashi.event;

/**
 * The authorisation code WeChat returned for a sign-in.
 */
public class WXLoginEvent {
    private String code;

    public WXLoginEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
