package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * A local file handed to a tool screen as JSON in the "data" extra.
 */
public class FileInForBean {
    private String path;
    private String name;
    private long size;
    private long time;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
