package com.example.yinleme.zhuanzhuandashi.event;

/**
 * For the membership page: type "login" (reload after sign-in) or "exit" (close after payment).
 */
public class OpenVipEvent {
    private String type;

    public OpenVipEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
