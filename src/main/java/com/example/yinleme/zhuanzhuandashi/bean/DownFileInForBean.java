package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * Server reply of a MyApi call whose content no screen reads.
 */
public class DownFileInForBean {
}
