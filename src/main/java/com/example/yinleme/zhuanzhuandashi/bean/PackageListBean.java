/*
 * Holds the reply listing membership packages: a status code, a message and Data entries with
 * price, list price, validity, daily file limit, largest file size, a recommend flag and included
 * items. Server fields have getters only; ischeck is the one field with a setter and holds the
 * client's selection.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/**
 * Reply of getPackageList: the membership packages on sale.
 */
public class PackageListBean {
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
        private String id;
        private String name;
        /** Price as plain decimal text. */
        private String money;
        private String market_price;
        private String expdate;
        private String exptime_text;
        /** Files per day, "0" = unlimited. */
        private String file_limit_num;
        /** Largest file in MB. */
        private String file_maxsize;
        /** "1" = recommended. */
        private String recommend;
        /**
         * The element type is not fixed here, so readers must check or cast each item.
         */
        private List<Object> include;
        /** Chosen in the package list (client side). */
        private boolean ischeck;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMoney() {
            return money;
        }

        public String getMarket_price() {
            return market_price;
        }

        public String getExpdate() {
            return expdate;
        }

        public String getExptime_text() {
            return exptime_text;
        }

        /**
         * Returns the text as stored: test for "0" before using it as a count, since "0" means no
         * limit rather than no files.
         */
        public String getFile_limit_num() {
            return file_limit_num;
        }

        public String getFile_maxsize() {
            return file_maxsize;
        }

        public String getRecommend() {
            return recommend;
        }

        public List<Object> getInclude() {
            return include;
        }

        public boolean isIscheck() {
            return ischeck;
        }

        /**
         * Nothing here clears the flag on other entries, so a single-choice list must reset them
         * itself.
         */
        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }
    }
}
