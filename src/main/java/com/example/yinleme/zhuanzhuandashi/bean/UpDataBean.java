/*
 * Holds the version-check reply: a status code, a message and one Data with the newest build
 * number, its name, a digest, a download link and HTML notes, all read through getters only.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * Reply of checkVersion: the newest app version and where to download it.
 */
public class UpDataBean {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int version_code;
        private String version_name;
        private String md5;
        private String downloadurl;
        /** Release notes as HTML. */
        private String content;

        /**
         * Compare with the installed versionCode; a larger number is a newer build.
         */
        public int getVersion_code() {
            return version_code;
        }

        public String getVersion_name() {
            return version_name;
        }

        public String getMd5() {
            return md5;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public String getContent() {
            return content;
        }
    }
}
