/*
 * Gson model of the configuration reply: a code and a Data object with six limits, each an Item
 * holding one int value. A limit absent from the JSON makes its getter return null, and an Item
 * without a value reads 0, so a caller must check each Item for null first.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * Reply of getConfig: the limits of the free and member use. Each entry may be missing.
 */
public class ConfigBean {
    private int code;
    /**
     * There is no msg field; Gson skips any msg key in the reply.
     */
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private Item upload_limit_vip;
        private Item free_exchange_limit_guest;
        private Item free_exchange_limit;
        private Item upload_limit_guest;
        private Item upload_limit_free;
        private Item other_free_page;

        public Item getUpload_limit_vip() {
            return upload_limit_vip;
        }

        public Item getFree_exchange_limit_guest() {
            return free_exchange_limit_guest;
        }

        public Item getFree_exchange_limit() {
            return free_exchange_limit;
        }

        public Item getUpload_limit_guest() {
            return upload_limit_guest;
        }

        public Item getUpload_limit_free() {
            return upload_limit_free;
        }

        public Item getOther_free_page() {
            return other_free_page;
        }
    }

    public static class Item {
        private int value;

        public int getValue() {
            return value;
        }
    }
}
