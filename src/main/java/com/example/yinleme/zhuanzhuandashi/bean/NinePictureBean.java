package com.example.yinleme.zhuanzhuandashi.bean;

import java.io.Serializable;

/**
 * One saved tile of the nine-grid cut; the list travels as a Serializable extra.
 */
public class NinePictureBean implements Serializable {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
