/*
 * Models the order-hall list response as a last_start string plus a list of ItemsBean rows.
 * Nothing in this file assigns the fields, so they keep Java defaults (null, 0, 0f) unless a
 * reflection-based parser fills them by matching the snake_case names.
 */
package com.telralor.game.ui.bean;

import java.util.List;

/**
 * 接单大厅订单列表 (/paojiedan/list_all_dan)
 */
public class AllOrderData {

    /**
     * Kept as the String received; this class never parses or compares it.
     */
    private String last_start;
    /**
     * Null, not empty, when the response has no items key, so callers iterating it must check for
     * null.
     */
    private List<ItemsBean> items;

    public String getLast_start() {
        return last_start;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * One order row; money-like values are split between types, with price and raw_price as
     * strings and the deposit and ext_price fields as floats.
     */
    public static class ItemsBean {
        private String pjno;
        private String title;
        private int game_category;
        private String game_os;
        private String buyer_region;
        private String buyer_server;
        private String worker_level;
        private int finish;
        private String pd_dd_end_time;
        private String price;
        private int is_game_limit;
        private float deposit_ddsafe;
        private float deposit_complete;
        private float ext_price;
        private int my_paodan;
        private String raw_price;

        public String getPjno() {
            return pjno;
        }

        public String getTitle() {
            return title;
        }

        public int getGame_category() {
            return game_category;
        }

        public String getGame_os() {
            return game_os;
        }

        public String getBuyer_region() {
            return buyer_region;
        }

        public String getBuyer_server() {
            return buyer_server;
        }

        public String getWorker_level() {
            return worker_level;
        }

        public int getFinish() {
            return finish;
        }

        public String getPd_dd_end_time() {
            return pd_dd_end_time;
        }

        public String getPrice() {
            return price;
        }

        public int getIs_game_limit() {
            return is_game_limit;
        }

        public float getDeposit_ddsafe() {
            return deposit_ddsafe;
        }

        public float getDeposit_complete() {
            return deposit_complete;
        }

        public float getExt_price() {
            return ext_price;
        }

        public int getMy_paodan() {
            return my_paodan;
        }

        public String getRaw_price() {
            return raw_price;
        }
    }
}
