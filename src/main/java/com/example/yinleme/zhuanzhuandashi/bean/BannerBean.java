package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/**
 * Reply of getBanner: the home banner pages.
 */
public class BannerBean {
    private int code;
    private String msg;
    private List<Data> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        /** "1" opens the membership page, "2" the file import, anything else is a web address. */
        private String url;
        private String image;

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }
    }
}
