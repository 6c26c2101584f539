/*
 * Stores a status string, a message string and a list of ItemsBean records, where each record is a
 * flat set of attributes for one entry. Neither class computes or checks anything: every setter
 * stores its argument as given, and every getter returns the stored value or reference. Any
 * meaning, such as parsing numbers, comparing times or reading flags, lives in the code that reads
 * these objects. Every ItemsBean field is a String except amount, state and sub_state, so most
 * unset values read back as null while those three read back as zero.
 */
package com.telralor.game.ui.bean;

import java.util.List;

/**
 * status and msg sit beside the item list but are not tied to it. A non-null list may come with
 * any status value, and nothing here checks one against the other.
 */
public class PaoDanOrderInfo {

    /**
     * Kept as free text and never compared here. Code testing it for a particular outcome must do
     * its own comparison with equals rather than ==, and must handle null when it was never set.
     */
    private String status;
    /**
     * Text that travels with status; it stays null until setMsg is called.
     */
    private String msg;
    /**
     * Starts as null, not as an empty list, so readers must check for null before iterating. An
     * empty list and a missing list are two different states that callers may need to tell apart.
     */
    private List<ItemsBean> items;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the list object held in the field, not a copy. Adding or removing elements through
     * the result changes this object's contents directly.
     */
    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * Stores the caller's list reference itself, so later edits to that list show up through
     * getItems. Passing null puts the field back in its default unset state.
     */
    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * Declared static nested, so instances are created without an outer PaoDanOrderInfo. It has no
     * constructor of its own, and the implicit no-argument one leaves every field at its default
     * until setters run. Each field has one getter and one setter whose names keep the
     * underscores, for example game_category maps to getGame_category and setGame_category.
     * Renaming a field therefore means renaming its accessor pair as well.
     */
    public static class ItemsBean {

        /**
         * These descriptive fields are plain Strings with no rule on length, format or emptiness.
         * An empty string and null are both possible and remain distinct.
         */
        private String game_category;
        private String game;
        private String category;
        private String dbno;
        /**
         * Nothing here makes orderno unique across items, so two entries in one items list may
         * carry the same value.
         */
        private String orderno;
        /**
         * Held only as text; nothing parses or checks it here, so any string passes through
         * unchanged.
         */
        private String url_image;
        private String order_type;
        private String sale_type;
        private String ddtype;
        private String need_seller_pay;
        private String trade_type;
        private String deliver_type;
        private String gametype;
        private String taocan_id;
        private String taocan_title;
        private String sub_category_id;
        private String sub_category_title;
        private String prefix;
        private String title;
        /**
         * qty, price and equiv_price hold numeric-looking data as Strings. Any arithmetic needs a
         * parse step, and that step fails on null, empty or non-numeric text, so each reader must
         * decide how to handle such input.
         */
        private String qty;
        private String unit_name;
        private String price;
        private String equiv_price;
        private String finish;
        /**
         * Unlike price and equiv_price, this is a primitive float. It defaults to 0.0f, so an
         * unset amount cannot be told apart from a real zero. It also holds only about seven
         * significant decimal digits: for example, 19.99f widened to double reads
         * 19.989999771118164, which matters when it is compared or summed with parsed prices.
         */
        private float amount;
        /**
         * A primitive int that defaults to 0, so an unset state also reads as 0. No range is
         * checked, and any int value is accepted.
         */
        private int state;
        /**
         * No rule here ties this value to state; it is set on its own and also defaults to 0.
         */
        private int sub_state;
        /**
         * The three deposit_ fields are Strings like the rest. None of them is summed, parsed or
         * compared with amount in this class.
         */
        private String deposit_nostock;
        private String deposit_ddsafe;
        private String deposit_complete;
        /**
         * The buyer_ fields are a block of free-text attributes. None is validated, trimmed or
         * required, so any subset may be null on a given item.
         */
        private String buyer_role;
        private String buyer_zhenying;
        private String buyer_zhiye;
        private String buyer_tianfu;
        private String buyer_server;
        private String buyer_region;
        private String buyer_game;
        private String buyer_game_os;
        private String buyer_role_level;
        private String buyer_msg;
        private String buyer_zbsuite;
        /**
         * Date and time values from here down to createdate and order_paytime are Strings with no
         * fixed format in this class. Ordering them needs parsing with the pattern the values were
         * written in. Plain String comparison matches time order only when every value uses the
         * same zero-padded layout.
         */
        private String ddbegindate;
        private String ddenddate;
        /**
         * Stored as given and never recomputed from ddenddate or from any clock, so it keeps the
         * value it was set to no matter how much time passes.
         */
        private String dd_remain_time;
        private String dd_end_time;
        private String dd_consume_time;
        private String mall_close_order;
        private String pay_end;
        private String trade_time;
        /**
         * The is_ fields are Strings, not booleans, so their true/false encoding is decided by
         * whoever sets them. A check must compare text with equals, putting the expected literal
         * first so that a null field yields false instead of throwing.
         */
        private String is_trade_time_expire;
        private String is_allow_refund;
        private String refund_state;
        private String is_placing;
        private String is_take_order;
        private String is_seller_payed;
        private String take_order_time;
        private String is_comment;
        /**
         * The four adjust_ fields are set independently. Nothing keeps adjust_price in step with
         * price or adjust_type.
         */
        private String adjust_type;
        private String adjust_price;
        private String adjust_time;
        private String adjust_buyer_state;
        private String createdate;
        private String last_online_time;
        private String online;
        /**
         * Counts such as this one, msg_buyer_new_cnt and extra_dd_cnt are Strings. Changing one
         * means parsing it, doing the arithmetic and writing the new text back through the setter.
         */
        private String dd_exception_cnt;
        private String dd_exception_new;
        private String add_chajia;
        private String need_game_screenshot;
        private String buy_extra_deposit;
        private String add_extra_fee;
        /**
         * The discount fields are not derived from one another. total_discount is not computed
         * here from coupon_discount, random_discount or any other field, so any sum has to be
         * worked out and checked by the caller.
         */
        private String discount_type;
        private String coupon_discount;
        private String random_discount;
        private String total_discount;
        private String disc_amount;
        private String buy_discount;
        /**
         * Score fields are Strings, so sorting items by them with plain String comparison puts "9"
         * after "10". Parse them to numbers before ranking.
         */
        private String order_score;
        private String efficient_score;
        private String worker_score;
        private String worker_efficient_score;
        private String is_review_acc_info;
        private String is_save_acc_info;
        private String dd_result_url_picture;
        private String role_range_discount;
        private String role_range_name;
        private String msg_buyer_new_cnt;
        private String sp_gift;
        /**
         * Stored independently of the buyer_ fields and never recomputed when they change, so it
         * can disagree with them.
         */
        private String is_buyer_info_complete;
        private String order_paytime;
        private String is_delay;
        private String buyer_phone;
        private String buyer_qq;
        /**
         * Not linked to extra_dd_cnt: setting one leaves the other untouched.
         */
        private String has_extra_dd;
        private String extra_dd_cnt;

        public String getGame_category() {
            return game_category;
        }

        public void setGame_category(String game_category) {
            this.game_category = game_category;
        }

        public String getGame() {
            return game;
        }

        public void setGame(String game) {
            this.game = game;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getDbno() {
            return dbno;
        }

        public void setDbno(String dbno) {
            this.dbno = dbno;
        }

        public String getOrderno() {
            return orderno;
        }

        public void setOrderno(String orderno) {
            this.orderno = orderno;
        }

        public String getUrl_image() {
            return url_image;
        }

        public void setUrl_image(String url_image) {
            this.url_image = url_image;
        }

        public String getOrder_type() {
            return order_type;
        }

        public void setOrder_type(String order_type) {
            this.order_type = order_type;
        }

        public String getSale_type() {
            return sale_type;
        }

        public void setSale_type(String sale_type) {
            this.sale_type = sale_type;
        }

        public String getDdtype() {
            return ddtype;
        }

        public void setDdtype(String ddtype) {
            this.ddtype = ddtype;
        }

        public String getNeed_seller_pay() {
            return need_seller_pay;
        }

        public void setNeed_seller_pay(String need_seller_pay) {
            this.need_seller_pay = need_seller_pay;
        }

        public String getTrade_type() {
            return trade_type;
        }

        public void setTrade_type(String trade_type) {
            this.trade_type = trade_type;
        }

        public String getDeliver_type() {
            return deliver_type;
        }

        public void setDeliver_type(String deliver_type) {
            this.deliver_type = deliver_type;
        }

        public String getGametype() {
            return gametype;
        }

        public void setGametype(String gametype) {
            this.gametype = gametype;
        }

        public String getTaocan_id() {
            return taocan_id;
        }

        public void setTaocan_id(String taocan_id) {
            this.taocan_id = taocan_id;
        }

        public String getTaocan_title() {
            return taocan_title;
        }

        public void setTaocan_title(String taocan_title) {
            this.taocan_title = taocan_title;
        }

        public String getSub_category_id() {
            return sub_category_id;
        }

        public void setSub_category_id(String sub_category_id) {
            this.sub_category_id = sub_category_id;
        }

        public String getSub_category_title() {
            return sub_category_title;
        }

        public void setSub_category_title(String sub_category_title) {
            this.sub_category_title = sub_category_title;
        }

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Returns the raw text. With a qty of "2" and a price of "15.50", the figure 31.00 appears
         * only after the caller parses both and multiplies; this class never does that.
         */
        public String getQty() {
            return qty;
        }

        public void setQty(String qty) {
            this.qty = qty;
        }

        public String getUnit_name() {
            return unit_name;
        }

        public void setUnit_name(String unit_name) {
            this.unit_name = unit_name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getEquiv_price() {
            return equiv_price;
        }

        public void setEquiv_price(String equiv_price) {
            this.equiv_price = equiv_price;
        }

        public String getFinish() {
            return finish;
        }

        public void setFinish(String finish) {
            this.finish = finish;
        }

        /**
         * Returns the primitive, so it never yields null. A caller cannot learn from it whether
         * amount was ever set.
         */
        public float getAmount() {
            return amount;
        }

        /**
         * Takes a float, so a double argument needs an explicit cast, which rounds to the nearest
         * float. For example, 0.1 becomes 0.10000000149011612 when read back as double.
         */
        public void setAmount(float amount) {
            this.amount = amount;
        }

        /**
         * Callers branching on this value get 0 for items that were never given a state.
         */
        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getSub_state() {
            return sub_state;
        }

        public void setSub_state(int sub_state) {
            this.sub_state = sub_state;
        }

        public String getDeposit_nostock() {
            return deposit_nostock;
        }

        public void setDeposit_nostock(String deposit_nostock) {
            this.deposit_nostock = deposit_nostock;
        }

        public String getDeposit_ddsafe() {
            return deposit_ddsafe;
        }

        public void setDeposit_ddsafe(String deposit_ddsafe) {
            this.deposit_ddsafe = deposit_ddsafe;
        }

        public String getDeposit_complete() {
            return deposit_complete;
        }

        public void setDeposit_complete(String deposit_complete) {
            this.deposit_complete = deposit_complete;
        }

        public String getBuyer_role() {
            return buyer_role;
        }

        public void setBuyer_role(String buyer_role) {
            this.buyer_role = buyer_role;
        }

        public String getBuyer_zhenying() {
            return buyer_zhenying;
        }

        public void setBuyer_zhenying(String buyer_zhenying) {
            this.buyer_zhenying = buyer_zhenying;
        }

        public String getBuyer_zhiye() {
            return buyer_zhiye;
        }

        public void setBuyer_zhiye(String buyer_zhiye) {
            this.buyer_zhiye = buyer_zhiye;
        }

        public String getBuyer_tianfu() {
            return buyer_tianfu;
        }

        public void setBuyer_tianfu(String buyer_tianfu) {
            this.buyer_tianfu = buyer_tianfu;
        }

        public String getBuyer_server() {
            return buyer_server;
        }

        public void setBuyer_server(String buyer_server) {
            this.buyer_server = buyer_server;
        }

        public String getBuyer_region() {
            return buyer_region;
        }

        public void setBuyer_region(String buyer_region) {
            this.buyer_region = buyer_region;
        }

        public String getBuyer_game() {
            return buyer_game;
        }

        public void setBuyer_game(String buyer_game) {
            this.buyer_game = buyer_game;
        }

        public String getBuyer_game_os() {
            return buyer_game_os;
        }

        public void setBuyer_game_os(String buyer_game_os) {
            this.buyer_game_os = buyer_game_os;
        }

        public String getBuyer_role_level() {
            return buyer_role_level;
        }

        public void setBuyer_role_level(String buyer_role_level) {
            this.buyer_role_level = buyer_role_level;
        }

        public String getBuyer_msg() {
            return buyer_msg;
        }

        public void setBuyer_msg(String buyer_msg) {
            this.buyer_msg = buyer_msg;
        }

        public String getBuyer_zbsuite() {
            return buyer_zbsuite;
        }

        public void setBuyer_zbsuite(String buyer_zbsuite) {
            this.buyer_zbsuite = buyer_zbsuite;
        }

        public String getDdbegindate() {
            return ddbegindate;
        }

        public void setDdbegindate(String ddbegindate) {
            this.ddbegindate = ddbegindate;
        }

        public String getDdenddate() {
            return ddenddate;
        }

        public void setDdenddate(String ddenddate) {
            this.ddenddate = ddenddate;
        }

        public String getDd_remain_time() {
            return dd_remain_time;
        }

        public void setDd_remain_time(String dd_remain_time) {
            this.dd_remain_time = dd_remain_time;
        }

        public String getDd_end_time() {
            return dd_end_time;
        }

        public void setDd_end_time(String dd_end_time) {
            this.dd_end_time = dd_end_time;
        }

        public String getDd_consume_time() {
            return dd_consume_time;
        }

        public void setDd_consume_time(String dd_consume_time) {
            this.dd_consume_time = dd_consume_time;
        }

        public String getMall_close_order() {
            return mall_close_order;
        }

        public void setMall_close_order(String mall_close_order) {
            this.mall_close_order = mall_close_order;
        }

        public String getPay_end() {
            return pay_end;
        }

        public void setPay_end(String pay_end) {
            this.pay_end = pay_end;
        }

        public String getTrade_time() {
            return trade_time;
        }

        public void setTrade_time(String trade_time) {
            this.trade_time = trade_time;
        }

        public String getIs_trade_time_expire() {
            return is_trade_time_expire;
        }

        public void setIs_trade_time_expire(String is_trade_time_expire) {
            this.is_trade_time_expire = is_trade_time_expire;
        }

        public String getIs_allow_refund() {
            return is_allow_refund;
        }

        public void setIs_allow_refund(String is_allow_refund) {
            this.is_allow_refund = is_allow_refund;
        }

        public String getRefund_state() {
            return refund_state;
        }

        public void setRefund_state(String refund_state) {
            this.refund_state = refund_state;
        }

        public String getIs_placing() {
            return is_placing;
        }

        public void setIs_placing(String is_placing) {
            this.is_placing = is_placing;
        }

        public String getIs_take_order() {
            return is_take_order;
        }

        public void setIs_take_order(String is_take_order) {
            this.is_take_order = is_take_order;
        }

        public String getIs_seller_payed() {
            return is_seller_payed;
        }

        public void setIs_seller_payed(String is_seller_payed) {
            this.is_seller_payed = is_seller_payed;
        }

        public String getTake_order_time() {
            return take_order_time;
        }

        public void setTake_order_time(String take_order_time) {
            this.take_order_time = take_order_time;
        }

        public String getIs_comment() {
            return is_comment;
        }

        public void setIs_comment(String is_comment) {
            this.is_comment = is_comment;
        }

        public String getAdjust_type() {
            return adjust_type;
        }

        public void setAdjust_type(String adjust_type) {
            this.adjust_type = adjust_type;
        }

        public String getAdjust_price() {
            return adjust_price;
        }

        public void setAdjust_price(String adjust_price) {
            this.adjust_price = adjust_price;
        }

        public String getAdjust_time() {
            return adjust_time;
        }

        public void setAdjust_time(String adjust_time) {
            this.adjust_time = adjust_time;
        }

        public String getAdjust_buyer_state() {
            return adjust_buyer_state;
        }

        public void setAdjust_buyer_state(String adjust_buyer_state) {
            this.adjust_buyer_state = adjust_buyer_state;
        }

        public String getCreatedate() {
            return createdate;
        }

        public void setCreatedate(String createdate) {
            this.createdate = createdate;
        }

        public String getLast_online_time() {
            return last_online_time;
        }

        public void setLast_online_time(String last_online_time) {
            this.last_online_time = last_online_time;
        }

        public String getOnline() {
            return online;
        }

        public void setOnline(String online) {
            this.online = online;
        }

        public String getDd_exception_cnt() {
            return dd_exception_cnt;
        }

        public void setDd_exception_cnt(String dd_exception_cnt) {
            this.dd_exception_cnt = dd_exception_cnt;
        }

        public String getDd_exception_new() {
            return dd_exception_new;
        }

        public void setDd_exception_new(String dd_exception_new) {
            this.dd_exception_new = dd_exception_new;
        }

        public String getAdd_chajia() {
            return add_chajia;
        }

        public void setAdd_chajia(String add_chajia) {
            this.add_chajia = add_chajia;
        }

        public String getNeed_game_screenshot() {
            return need_game_screenshot;
        }

        public void setNeed_game_screenshot(String need_game_screenshot) {
            this.need_game_screenshot = need_game_screenshot;
        }

        public String getBuy_extra_deposit() {
            return buy_extra_deposit;
        }

        public void setBuy_extra_deposit(String buy_extra_deposit) {
            this.buy_extra_deposit = buy_extra_deposit;
        }

        public String getAdd_extra_fee() {
            return add_extra_fee;
        }

        public void setAdd_extra_fee(String add_extra_fee) {
            this.add_extra_fee = add_extra_fee;
        }

        public String getDiscount_type() {
            return discount_type;
        }

        public void setDiscount_type(String discount_type) {
            this.discount_type = discount_type;
        }

        public String getCoupon_discount() {
            return coupon_discount;
        }

        public void setCoupon_discount(String coupon_discount) {
            this.coupon_discount = coupon_discount;
        }

        public String getRandom_discount() {
            return random_discount;
        }

        public void setRandom_discount(String random_discount) {
            this.random_discount = random_discount;
        }

        public String getTotal_discount() {
            return total_discount;
        }

        public void setTotal_discount(String total_discount) {
            this.total_discount = total_discount;
        }

        public String getDisc_amount() {
            return disc_amount;
        }

        public void setDisc_amount(String disc_amount) {
            this.disc_amount = disc_amount;
        }

        public String getBuy_discount() {
            return buy_discount;
        }

        public void setBuy_discount(String buy_discount) {
            this.buy_discount = buy_discount;
        }

        public String getOrder_score() {
            return order_score;
        }

        public void setOrder_score(String order_score) {
            this.order_score = order_score;
        }

        public String getEfficient_score() {
            return efficient_score;
        }

        public void setEfficient_score(String efficient_score) {
            this.efficient_score = efficient_score;
        }

        public String getWorker_score() {
            return worker_score;
        }

        public void setWorker_score(String worker_score) {
            this.worker_score = worker_score;
        }

        public String getWorker_efficient_score() {
            return worker_efficient_score;
        }

        public void setWorker_efficient_score(String worker_efficient_score) {
            this.worker_efficient_score = worker_efficient_score;
        }

        public String getIs_review_acc_info() {
            return is_review_acc_info;
        }

        public void setIs_review_acc_info(String is_review_acc_info) {
            this.is_review_acc_info = is_review_acc_info;
        }

        public String getIs_save_acc_info() {
            return is_save_acc_info;
        }

        public void setIs_save_acc_info(String is_save_acc_info) {
            this.is_save_acc_info = is_save_acc_info;
        }

        public String getDd_result_url_picture() {
            return dd_result_url_picture;
        }

        public void setDd_result_url_picture(String dd_result_url_picture) {
            this.dd_result_url_picture = dd_result_url_picture;
        }

        public String getRole_range_discount() {
            return role_range_discount;
        }

        public void setRole_range_discount(String role_range_discount) {
            this.role_range_discount = role_range_discount;
        }

        public String getRole_range_name() {
            return role_range_name;
        }

        public void setRole_range_name(String role_range_name) {
            this.role_range_name = role_range_name;
        }

        public String getMsg_buyer_new_cnt() {
            return msg_buyer_new_cnt;
        }

        public void setMsg_buyer_new_cnt(String msg_buyer_new_cnt) {
            this.msg_buyer_new_cnt = msg_buyer_new_cnt;
        }

        public String getSp_gift() {
            return sp_gift;
        }

        public void setSp_gift(String sp_gift) {
            this.sp_gift = sp_gift;
        }

        public String getIs_buyer_info_complete() {
            return is_buyer_info_complete;
        }

        public void setIs_buyer_info_complete(String is_buyer_info_complete) {
            this.is_buyer_info_complete = is_buyer_info_complete;
        }

        public String getOrder_paytime() {
            return order_paytime;
        }

        public void setOrder_paytime(String order_paytime) {
            this.order_paytime = order_paytime;
        }

        public String getIs_delay() {
            return is_delay;
        }

        public void setIs_delay(String is_delay) {
            this.is_delay = is_delay;
        }

        public String getBuyer_phone() {
            return buyer_phone;
        }

        public void setBuyer_phone(String buyer_phone) {
            this.buyer_phone = buyer_phone;
        }

        public String getBuyer_qq() {
            return buyer_qq;
        }

        public void setBuyer_qq(String buyer_qq) {
            this.buyer_qq = buyer_qq;
        }

        public String getHas_extra_dd() {
            return has_extra_dd;
        }

        public void setHas_extra_dd(String has_extra_dd) {
            this.has_extra_dd = has_extra_dd;
        }

        public String getExtra_dd_cnt() {
            return extra_dd_cnt;
        }

        public void setExtra_dd_cnt(String extra_dd_cnt) {
            this.extra_dd_cnt = extra_dd_cnt;
        }
    }
}
