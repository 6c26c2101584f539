/*
 * Wraps the single pd_info object of a price-calculation response; every PdInfoBean field,
 * including price, finish and both deposits, is a String, so callers convert them themselves.
 */
package com.telralor.game.ui.bean;

/**
 * 发单表单计算出的建议价格等信息 (/paodan/order/calc_pd_price, Gson 解析)
 */
public class PDInfoData {

    /**
     * Stays null when the response lacks pd_info, so getPd_info() can return null.
     */
    private PdInfoBean pd_info;

    public PdInfoBean getPd_info() {
        return pd_info;
    }

    /**
     * Read-only: with no setters, values change only through reflection.
     */
    public static class PdInfoBean {
        private String region;
        private String server;
        private String title;
        private String price;
        private String finish;
        private String deposit_ddsafe;
        private String deposit_complete;
        private String sms_phone;

        public String getRegion() {
            return region;
        }

        public String getServer() {
            return server;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getFinish() {
            return finish;
        }

        public String getDeposit_ddsafe() {
            return deposit_ddsafe;
        }

        public String getDeposit_complete() {
            return deposit_complete;
        }

        public String getSms_phone() {
            return sms_phone;
        }
    }
}
