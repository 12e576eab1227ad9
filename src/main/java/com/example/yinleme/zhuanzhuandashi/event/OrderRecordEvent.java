package com.example.yinleme.zhuanzhuandashi.event;

/**
 * For the order history: type "pay" after a payment, to reload the list.
 */
public class OrderRecordEvent {
    private String type;

    public OrderRecordEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
