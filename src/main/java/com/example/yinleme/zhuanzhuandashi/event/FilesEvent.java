package com.example.yinleme.zhuanzhuandashi.event;

/**
 * Posted when the saved-file list changed; the files tab reloads it.
 */
public class FilesEvent {
}
