/*
 * Serves two lists with one shape: a category entry uses id and name, and a question entry uses
 * id, title and content, so the fields of the other kind stay null. code, msg and data carry the
 * reply's status, message and entries through plain getters and setters.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/**
 * Reply of MyApi.getTagTitle (help categories: id, name) and MyApi.getTagList (questions of one
 * category: id, title, content).
 */
public class TagTitleBean {
    private int code;
    private String msg;
    private List<Data> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        private String id;
        private String name;
        private String title;
        private String content;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Answer text of a question; null in a category list, so check before showing it.
         */
        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
