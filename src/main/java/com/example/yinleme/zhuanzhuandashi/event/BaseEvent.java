package com.example.yinleme.zhuanzhuandashi.event;

/**
 * Event every BaseActivity subscribes to, so each activity has a subscriber method.
 */
public class BaseEvent {
}
