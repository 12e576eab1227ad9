/*
 * Gson model of the profile reply, nested as Data, Vip and PackageAuth; each getter of a nested
 * object returns null when the reply lacks it. Apart from code, only gif_vip_times is an int; the
 * other values are Strings, so an absent one is null rather than 0. Only code has a setter, so
 * every other field keeps what Gson read.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * Reply of getMy: the signed-in user's profile and membership. Numbers the server sends as text
 * stay Strings (callers parse them).
 */
public class MyBean {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /** "1" member, "0" not. */
        private String isvip;
        private String vip_type;
        /**
         * Because it is an int, an absent count reads as 0.
         */
        private int gif_vip_times;
        private String free_times;
        private String user_id;
        private String nickname;
        private String avatar;
        private String mobile;
        private String have_singleday_package;
        /**
         * Null when the reply has no vip object, so check it before calling getExptime or getName.
         */
        private Vip vip;

        public String getIsvip() {
            return isvip;
        }

        public String getVip_type() {
            return vip_type;
        }

        public int getGif_vip_times() {
            return gif_vip_times;
        }

        public String getFree_times() {
            return free_times;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getMobile() {
            return mobile;
        }

        public String getHave_singleday_package() {
            return have_singleday_package;
        }

        public Vip getVip() {
            return vip;
        }
    }

    public static class Vip {
        private String name;
        /** Expiry in seconds since the epoch, as text. */
        private String exptime;
        private String package_id;
        /**
         * Null when the reply has no package_auth object.
         */
        private PackageAuth package_auth;

        public String getName() {
            return name;
        }

        public String getExptime() {
            return exptime;
        }

        public String getPackage_id() {
            return package_id;
        }

        public PackageAuth getPackage_auth() {
            return package_auth;
        }
    }

    /**
     * Each limit is text, so parse it before any comparison, and expect null for a missing key.
     */
    public static class PackageAuth {
        private String file_maxsize;
        private String file_limit_num;
        private String have_watermark;
        private String table_merge;
        private String batch_process;

        public String getFile_maxsize() {
            return file_maxsize;
        }

        public String getFile_limit_num() {
            return file_limit_num;
        }

        public String getHave_watermark() {
            return have_watermark;
        }

        public String getTable_merge() {
            return table_merge;
        }

        public String getBatch_process() {
            return batch_process;
        }
    }
}
