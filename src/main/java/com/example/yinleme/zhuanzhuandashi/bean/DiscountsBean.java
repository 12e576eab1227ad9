package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * Reply of getDiscounts: data 1 when a discount is offered, 0 otherwise.
 */
public class DiscountsBean {
    private int code;
    private int data;

    public int getCode() {
        return code;
    }

    public int getData() {
        return data;
    }
}
