package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * One font of the text tool: file name and extension of the font, its preview picture, whether it
 * is on the device and whether it is chosen.
 */
public class ZiTiBean {
    private String name;
    private int imageId;
    private String endName;
    private boolean down;
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getEndName() {
        return endName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
