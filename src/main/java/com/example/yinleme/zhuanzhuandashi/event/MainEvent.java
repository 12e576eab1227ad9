/*
 * Carries a message to the main screen: a type word and, for a payment, the amount, payment
 * method, goods id, name and count, all fixed in the constructor.
 */
package com.example.yinleme.zhuanzhuandashi.event;

/**
 * For MainActivity: type "updata" (a payment went through, with what was bought), "read",
 * "unread" or "chehui".
 */
public class MainEvent {
    private String type;
    private String money;
    private String payType;
    private String goodsId;
    private String goodsName;
    private int goodsNumber;

    /**
     * Stores each argument as given, with no checks, so nulls reach the subscriber unchanged.
     */
    public MainEvent(String type, String money, String payType, String goodsId, String goodsName, int goodsNumber) {
        this.type = type;
        this.money = money;
        this.payType = payType;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsNumber = goodsNumber;
    }

    public String getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    public String getPayType() {
        return payType;
    }

    public String getGoodsName() {
        return goodsName;
    }
}
