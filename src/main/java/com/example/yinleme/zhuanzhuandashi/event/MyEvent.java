package com.example.yinleme.zhuanzhuandashi.event;

/**
 * Account change for the "my" tab: type "login", "updata", "pay" (or a sign-out), with the name of
 * the member package.
 */
public class MyEvent {
    private String type;
    private String name;

    public MyEvent(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
