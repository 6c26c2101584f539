/*
 * Holds one order's data for the all-orders page as plain mutable fields with matching accessors.
 * Nothing here computes or validates anything, so every value is exactly what a caller or
 * deserializer last set. The nested ExternalInfoBean groups extra text attributes, and DditemsBean
 * describes each entry of the dditems list. Prices and dates stay as Strings, and flags and
 * counters mix int and String types, so callers must parse or compare each one in its own type.
 * Unset reference fields stay null and unset numeric fields stay 0, so a real 0 cannot be told
 * apart from an absent value.
 */
package com.telralor.game.ui.bean;

import java.util.List;

/**
 * 全部订单页数据
 */
public class AllOrderDetailData {

    /**
     * Order identifiers are kept as text, so they are never parsed or validated here.
     */
    private String orderno;
    private String pjno;

    /**
     * game and game_os are free text, and nothing here checks them against the game list.
     */
    private String game;
    private String game_os;

    /**
     * category and source_type are plain Strings, and nothing here checks them against a fixed set
     * of values.
     */
    private String category;
    private String source_type;

    /**
     * state, review, title and is_game_limit are all Strings, so a state or flag must be compared
     * as text, not as a number.
     */
    private String review;
    private String state;
    private String title;
    private String is_game_limit;

    /**
     * Buyer identity and placement fields, each null until set.
     */
    private String buyer_uuid;
    private String buyer_role;
    private String buyer_region;
    private String buyer_server;

    /**
     * All four price variants are Strings and nothing here checks that they hold numbers, so any
     * sum or comparison must parse them first and handle null.
     */
    private String price;
    private String raw_price;
    private String ext_price;
    private String org_price;


    /**
     * finish is an int that defaults to 0 when never set, while end_time stays as raw text.
     */
    private int finish;
    private String end_time;

    /**
     * The deposits are the only float fields on the outer object; a float keeps about seven
     * significant digits, so longer amounts are rounded when stored.
     */
    private float deposit_complete;
    private float deposit_ddsafe;

    /**
     * Free-text bodies kept as given, with no length or format enforced.
     */
    private String content;
    private String extra_content;


    private String require;

    private String seller_uuid;
    private String seller;

    /**
     * is_limit_worker is a String flag, unlike the int has_extra_dd below, so each must be tested
     * in its own type.
     */
    private String is_limit_worker;

    /**
     * buy_extra_deposit is held as text, like the prices.
     */
    private String owner_uuid;
    private String buy_extra_deposit;

    /**
     * Dates and times are raw strings with no enforced format; ordering or comparing them needs
     * parsing first, and an unset one is null.
     */
    private String create_date;
    private String expire_date;
    private String priority_uuid;

    private String paodan_pay_date;
    private String jiedan_date;

    private String jiedan_uuid;
    private String jiedan_pay_date;
    private String cancel_date;
    /**
     * duration is text too, so no unit is attached to it here.
     */
    private String duration;
    private String app_os;



    private String pd_dd_end_time; //跑单到期时间
    /**
     * Null until set, so callers must check it before reading any of its attributes.
     */
    private ExternalInfoBean external_info;
    /**
     * Both counters are ints that default to 0, and nothing here keeps extra_dd_cnt in step with
     * has_extra_dd or with the size of dditems.
     */
    private int has_extra_dd;
    private int extra_dd_cnt;


    /**
     * status and msg sit beside the order fields, so one object carries both; status reads 0 if it
     * was never set.
     */
    private int status;
    private String msg;

    /**
     * Null until set; when set, the list object passed in is held as it is.
     */
    private List<DditemsBean> dditems;
    /**
     * Six attributes, all Strings, each with a plain get/set pair named after its field; nothing
     * converts or checks the values.
     */
    public static class ExternalInfoBean {
        private String 铭文等级;
        private String 目标星数;
        private String 当前星数;
        private String 英雄数量;
        private String 是否防沉迷;
        private String 允许使用游戏币;

        /**
         * Returns null until the matching setter has been called.
         */
        public String get铭文等级() {
            return 铭文等级;
        }

        public void set铭文等级(String 铭文等级) {
            this.铭文等级 = 铭文等级;
        }

        public String get目标星数() {
            return 目标星数;
        }

        public void set目标星数(String 目标星数) {
            this.目标星数 = 目标星数;
        }

        public String get当前星数() {
            return 当前星数;
        }

        public void set当前星数(String 当前星数) {
            this.当前星数 = 当前星数;
        }

        public String get英雄数量() {
            return 英雄数量;
        }

        public void set英雄数量(String 英雄数量) {
            this.英雄数量 = 英雄数量;
        }

        public String get是否防沉迷() {
            return 是否防沉迷;
        }

        public void set是否防沉迷(String 是否防沉迷) {
            this.是否防沉迷 = 是否防沉迷;
        }

        public String get允许使用游戏币() {
            return 允许使用游戏币;
        }

        public void set允许使用游戏币(String 允许使用游戏币) {
            this.允许使用游戏币 = 允许使用游戏币;
        }
    }


    /**
     * One entry of dditems: quantities, flags and counters are ints that default to 0, while game,
     * pid, titles, prices and the end time stay as text.
     */
    public static class DditemsBean {
        private String game;
        private String pid;
        private int istitle;
        private String pid_title;
        private String describe;
        /**
         * seller_price is text while seller_amount below is a float, so the two are read and
         * compared differently.
         */
        private String seller_price;
        /**
         * finish and pd_finish are two independent int flags; setting one does not change the
         * other.
         */
        private int finish;
        private int pd_finish;
        private String zbplace;
        private String unit_name;
        /**
         * is_multi_qty, minqty and min_buy_qty are separate ints, and nothing here enforces that
         * buy_qty meets either minimum.
         */
        private int is_multi_qty;
        private int minqty;
        private float seller_amount;
        private int is_order_item;
        private int is_direct_finish;
        /**
         * is_auto_close and is_result_finish are further int flags, each 0 when unset.
         */
        private int is_auto_close;
        private int is_result_finish;
        private int min_buy_qty;
        /**
         * A non-zero value is the only way to mark this flag, because 0 is also the unset default.
         */
        private int is_need_result_info; //是否需要提交接单结果
        private String zb_result;
        /**
         * The quantity counters are independent; nothing here keeps success_qty plus fail_qty
         * equal to finish_qty or within buy_qty.
         */
        private int buy_qty;
        private int finish_qty;
        private int success_qty;
        private int fail_qty;
        /**
         * Each item carries its own end time as text, separate from the order-level
         * pd_dd_end_time.
         */
        private String dd_end_time;
        public String getGame() {
            return game;
        }

        public void setGame(String game) {
            this.game = game;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public int getIstitle() {
            return istitle;
        }

        public void setIstitle(int istitle) {
            this.istitle = istitle;
        }

        public String getPid_title() {
            return pid_title;
        }

        public void setPid_title(String pid_title) {
            this.pid_title = pid_title;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getSeller_price() {
            return seller_price;
        }

        public void setSeller_price(String seller_price) {
            this.seller_price = seller_price;
        }

        public int getFinish() {
            return finish;
        }

        public void setFinish(int finish) {
            this.finish = finish;
        }

        public int getPd_finish() {
            return pd_finish;
        }

        public void setPd_finish(int pd_finish) {
            this.pd_finish = pd_finish;
        }

        public String getZbplace() {
            return zbplace;
        }

        public void setZbplace(String zbplace) {
            this.zbplace = zbplace;
        }

        public int getIs_multi_qty() {
            return is_multi_qty;
        }

        public void setIs_multi_qty(int is_multi_qty) {
            this.is_multi_qty = is_multi_qty;
        }

        public String getUnit_name() {
            return unit_name;
        }

        public void setUnit_name(String unit_name) {
            this.unit_name = unit_name;
        }

        public int getMinqty() {
            return minqty;
        }

        public void setMinqty(int minqty) {
            this.minqty = minqty;
        }

        public int getMin_buy_qty() {
            return min_buy_qty;
        }

        public void setMin_buy_qty(int min_buy_qty) {
            this.min_buy_qty = min_buy_qty;
        }

        /**
         * Returns the stored float, or 0.0 if it was never set.
         */
        public float getSeller_amount() {
            return seller_amount;
        }

        public void setSeller_amount(int seller_amount) {
            this.seller_amount = seller_amount;
        }

        public int getIs_result_finish() {
            return is_result_finish;
        }

        public void setIs_result_finish(int is_result_finish) {
            this.is_result_finish = is_result_finish;
        }

        public int getIs_order_item() {
            return is_order_item;
        }

        public void setIs_order_item(int is_order_item) {
            this.is_order_item = is_order_item;
        }

        //        is_order_item	是否属于接单子项
//        is_direct_finish	完成是否直接结算
//        min_buy_qty	最小购买数量
//        is_need_result_info	是否需要提交接单结果
//        zb_result	接单结果（如果存在，表示已经提交接单结果）
//        buy_qty	拟购买数

        public int getIs_direct_finish() {
            return is_direct_finish;
        }

        public void setIs_direct_finish(int is_direct_finish) {
            this.is_direct_finish = is_direct_finish;
        }

        public int getIs_auto_close() {
            return is_auto_close;
        }

        public void setIs_auto_close(int is_auto_close) {
            this.is_auto_close = is_auto_close;
        }

        public int getIs_need_result_info() {
            return is_need_result_info;
        }

        public void setIs_need_result_info(int is_need_result_info) {
            this.is_need_result_info = is_need_result_info;
        }

        /**
         * Null when no result text has been set.
         */
        public String getZb_result() {
            return zb_result;
        }

        public void setZb_result(String zb_result) {
            this.zb_result = zb_result;
        }

        public int getBuy_qty() {
            return buy_qty;
        }

        public void setBuy_qty(int buy_qty) {
            this.buy_qty = buy_qty;
        }

        public int getFinish_qty() {
            return finish_qty;
        }

        public void setFinish_qty(int finish_qty) {
            this.finish_qty = finish_qty;
        }

        public int getSuccess_qty() {
            return success_qty;
        }

        public void setSuccess_qty(int success_qty) {
            this.success_qty = success_qty;
        }

        public int getFail_qty() {
            return fail_qty;
        }

        public void setFail_qty(int fail_qty) {
            this.fail_qty = fail_qty;
        }
        /**
         * Null when the item has no end time set.
         */
        public String getDd_end_time() {
            return dd_end_time;
        }

        public void setDd_end_time(String dd_end_time) {
            this.dd_end_time = dd_end_time;
        }

    }




    //Getters and setters

    public String getSource_type() {
        return source_type;
    }

    /**
     * Stores the text without checking it against any known source type.
     */
    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    /**
     * Returns the identifier text exactly as stored, or null if it was never set.
     */
    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getPjno() {
        return pjno;
    }

    public void setPjno(String pjno) {
        this.pjno = pjno;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getGame_os() {
        return game_os;
    }

    public void setGame_os(String game_os) {
        this.game_os = game_os;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIs_game_limit() {
        return is_game_limit;
    }

    public void setIs_game_limit(String is_game_limit) {
        this.is_game_limit = is_game_limit;
    }

    public String getBuyer_uuid() {
        return buyer_uuid;
    }

    public void setBuyer_uuid(String buyer_uuid) {
        this.buyer_uuid = buyer_uuid;
    }

    public String getBuyer_role() {
        return buyer_role;
    }

    public void setBuyer_role(String buyer_role) {
        this.buyer_role = buyer_role;
    }

    public String getBuyer_region() {
        return buyer_region;
    }

    public void setBuyer_region(String buyer_region) {
        this.buyer_region = buyer_region;
    }

    public String getBuyer_server() {
        return buyer_server;
    }

    public void setBuyer_server(String buyer_server) {
        this.buyer_server = buyer_server;
    }

    /**
     * Returns the price as text and leaves parsing to the caller.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRaw_price() {
        return raw_price;
    }

    public void setRaw_price(String raw_price) {
        this.raw_price = raw_price;
    }

    public String getExt_price() {
        return ext_price;
    }

    public void setExt_price(String ext_price) {
        this.ext_price = ext_price;
    }

    public String getOrg_price() {
        return org_price;
    }

    public void setOrg_price(String org_price) {
        this.org_price = org_price;
    }

    /**
     * Returns 0 both when unset and when explicitly set to 0, so the two cases cannot be told
     * apart.
     */
    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /**
     * Returns 0.0 when never set, the same as a real zero deposit.
     */
    public float getDeposit_complete() {
        return deposit_complete;
    }

    public void setDeposit_complete(float deposit_complete) {
        this.deposit_complete = deposit_complete;
    }

    public float getDeposit_ddsafe() {
        return deposit_ddsafe;
    }

    public void setDeposit_ddsafe(float deposit_ddsafe) {
        this.deposit_ddsafe = deposit_ddsafe;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRequire() {
        return require;
    }

    public void setRequire(String require) {
        this.require = require;
    }

    public String getExtra_content() {
        return extra_content;
    }

    public void setExtra_content(String extra_content) {
        this.extra_content = extra_content;
    }

    public String getSeller_uuid() {
        return seller_uuid;
    }

    public void setSeller_uuid(String seller_uuid) {
        this.seller_uuid = seller_uuid;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getIs_limit_worker() {
        return is_limit_worker;
    }

    public void setIs_limit_worker(String is_limit_worker) {
        this.is_limit_worker = is_limit_worker;
    }

    public String getOwner_uuid() {
        return owner_uuid;
    }

    public void setOwner_uuid(String owner_uuid) {
        this.owner_uuid = owner_uuid;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public String getPriority_uuid() {
        return priority_uuid;
    }

    public void setPriority_uuid(String priority_uuid) {
        this.priority_uuid = priority_uuid;
    }

    public String getPaodan_pay_date() {
        return paodan_pay_date;
    }

    public void setPaodan_pay_date(String paodan_pay_date) {
        this.paodan_pay_date = paodan_pay_date;
    }

    public String getJiedan_date() {
        return jiedan_date;
    }

    public void setJiedan_date(String jiedan_date) {
        this.jiedan_date = jiedan_date;
    }

    public String getJiedan_uuid() {
        return jiedan_uuid;
    }

    public void setJiedan_uuid(String jiedan_uuid) {
        this.jiedan_uuid = jiedan_uuid;
    }

    public String getJiedan_pay_date() {
        return jiedan_pay_date;
    }

    public void setJiedan_pay_date(String jiedan_pay_date) {
        this.jiedan_pay_date = jiedan_pay_date;
    }

    public String getCancel_date() {
        return cancel_date;
    }

    public void setCancel_date(String cancel_date) {
        this.cancel_date = cancel_date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getApp_os() {
        return app_os;
    }

    public void setApp_os(String app_os) {
        this.app_os = app_os;
    }

    public String getPd_dd_end_time() {
        return pd_dd_end_time;
    }

    public void setPd_dd_end_time(String pd_dd_end_time) {
        this.pd_dd_end_time = pd_dd_end_time;
    }

    /**
     * Returns the stored object itself, so changes made through it are seen by this order.
     */
    public ExternalInfoBean getExternal_info() {
        return external_info;
    }

    /**
     * Replaces the reference, null included; nothing merges the new attributes with the previous
     * ones.
     */
    public void setExternal_info(ExternalInfoBean external_info) {
        this.external_info = external_info;
    }

    public int getHas_extra_dd() {
        return has_extra_dd;
    }

    public void setHas_extra_dd(int has_extra_dd) {
        this.has_extra_dd = has_extra_dd;
    }

    public int getExtra_dd_cnt() {
        return extra_dd_cnt;
    }

    public void setExtra_dd_cnt(int extra_dd_cnt) {
        this.extra_dd_cnt = extra_dd_cnt;
    }

    public String getBuy_extra_deposit() {
        return buy_extra_deposit;
    }

    public void setBuy_extra_deposit(String buy_extra_deposit) {
        this.buy_extra_deposit = buy_extra_deposit;
    }

    /**
     * Returns 0 if status was never set.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Stores the message text as given, and null is accepted.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the stored list itself, or null; edits to it change this order's items.
     */
    public List<DditemsBean> getDditems() {
        return dditems;
    }

    /**
     * Keeps the caller's list without copying it, so later changes made by the caller show up
     * here.
     */
    public void setDditems(List<DditemsBean> dditems) {
        this.dditems = dditems;
    }
}
