package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * A frame bitmap holder kept in App.bitmaps; no screen reads its content.
 */
public class BitMapImageBean {
}
