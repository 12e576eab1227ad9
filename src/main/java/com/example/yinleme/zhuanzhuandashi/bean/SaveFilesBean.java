package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * One file the app saved, kept as a Gson list in the preference "saveFileList".
 */
public class SaveFilesBean {
    private String name;
    private String path;
    /** Date and time of the save, as shown. */
    private String data;
    /** Size text as shown, e.g. "480 x 320px". */
    private String size;
    /** Save time in ms since the epoch. */
    private long time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
