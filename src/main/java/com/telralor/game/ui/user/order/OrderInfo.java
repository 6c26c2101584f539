/*
 * Holds one order parsed from the server's JSON, with nested OrderItem lines and enums for the
 * user's role and identity on the order. parse copies each field from its JSON key and passes the
 * buyer's phone and QQ through StringCrypto.decrypt. It also fills externalInfo from
 * external_info, rebuilds ddItems through parseDdItems, and finally derives identity from
 * dealType, the logged-in user id, subcontractUuid and subcontractState. getStatusText turns the
 * parsed fields into a status label, and isFinishedState tests a numeric state code. ddType and
 * the subcontract fields are read earlier in parse than the steps that depend on them.
 */
package com.telralor.game.ui.user.order;

import com.telralor.game.GameApp;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.StringCrypto;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {

    /**
     * One line of an order's item list, filled by parse from one element of the dditems array.
     */
    public static class OrderItem {
        //  是否为子标题
        public int isTitle = 0;

        //  子项价格
        public float price;

        //  代练商家收益
        public float sellerAmount;

        //  子项pid
        public String pid = "";

        //  子项标题
        public String pidTitle = "";
        //  包含的说明描述信息
        public String describe = "";
        public String zbPlace = "";


        //  明细项目是否已完成代打
        public int pdFinish = 0;

        //  是否需要填写结果信息
        public int isNeedResultInfo = 0;

        //  结果
        public String zbResult;
        public int isResultFinish = 0;
        //	代练结束时间
        public String ddEndTime;

        /**
         * isDirectFinish and isAutoClose start at 1, but parse overwrites them with whatever
         * getInt returns for their keys, so the 1 survives only on items that were never parsed.
         */
        public int isDirectFinish = 1;
        public int isAutoClose = 1;
        public int isOrderItem = 0;
        public int isMultiQty = 0;
        //  买了几份
        public int buyQty = 0;
        //  完成份数
        public int finishQty = 0;
        //  成功份数
        public int successQty = 0;

        //  失败份数
        public int failQty = 0;
        //  数量的单位 (份)
        public String unitName = "";
        //  是否概率标识
        public int isProbability = 0;
        //  概率标识是否选择
        public int probabilityFlag = -1; // 0:否， 1：是
        //  是否已经提交flag
        public boolean flagSet = false;

        /**
         * parse never sets probabilityFlag or flagSet, so they keep -1 and false until other code
         * changes them.
         */
        public void parse(JSONObject value) {
            isTitle = JsonUtils.getInt(value, "istitle");
            price = JsonUtils.getFloat(value, "price");
            sellerAmount = JsonUtils.getFloat(value, "seller_amount");
            pid = JsonUtils.getString(value, "pid");
            zbPlace = JsonUtils.getString(value, "zbplace");
            pidTitle = JsonUtils.getString(value, "pid_title");
            describe = JsonUtils.getString(value, "describe");

            // pd_finish is read with -1 as the fallback. When the result is zero or less, finish
            // is used instead, so pd_finish 0 with finish 1 yields 1.
            pdFinish = JsonUtils.getInt(value, "pd_finish", -1);
            if(pdFinish <= 0) {
                pdFinish = JsonUtils.getInt(value, "finish");
            }

            isNeedResultInfo = JsonUtils.getInt(value, "is_need_result_info");
            // zbResult is the only string here read with an explicit empty default.
            zbResult = JsonUtils.getString(value, "zb_result", "");
            isResultFinish = JsonUtils.getInt(value, "is_result_finish");
            ddEndTime = JsonUtils.getString(value, "dd_end_time");
            isDirectFinish = JsonUtils.getInt(value, "is_direct_finish");
            isAutoClose = JsonUtils.getInt(value, "is_auto_close");
            isOrderItem = JsonUtils.getInt(value, "is_order_item");
            isMultiQty = JsonUtils.getInt(value, "is_multi_qty");
            buyQty = JsonUtils.getInt(value, "buy_qty");
            finishQty = JsonUtils.getInt(value, "finish_qty");
            successQty = JsonUtils.getInt(value, "success_qty");
            failQty = JsonUtils.getInt(value, "fail_qty");
            unitName = JsonUtils.getString(value, "unit_name");
            isProbability = JsonUtils.getInt(value, "isprobability");
        }
    }

    public enum OrderRole {
        EnOrderRole_Play,       // 买家
        EnOrderRole_Seller,     // 商家
    }

    // 用户在订单上的身份
    public enum OrderIdentity {
        EnIdentity_Owner_Normal,        // 普通, 买家, 卖家
        EnIdentity_Owner_Distribute,    // 自己工作室派单
        EnIdentity_Owner_Subcontract_Normal, // 押金委托中(未接单)
        EnIdentity_Owner_Subcontract_Refuse, // 拒绝委托
        EnIdentity_Studio_Member_Deal,  // 处于工作室的成员
        EnIdentity_Subcontract_Personal_Deal, // 第三方用户代练
        EnIdentity_Unkonwn,
        ;

        /**
         * Codes 0 to 5 map to the constants in declaration order; any other code, such as 6 or -1,
         * gives EnIdentity_Unkonwn. parse sets identity directly and does not use this mapping.
         */
        public static OrderIdentity fromCode(int code) {
            switch (code) {
                case 0:
                    return EnIdentity_Owner_Normal;
                case 1:
                    return EnIdentity_Owner_Distribute;
                case 2:
                    return EnIdentity_Owner_Subcontract_Normal;
                case 3:
                    return EnIdentity_Owner_Subcontract_Refuse;
                case 4:
                    return EnIdentity_Studio_Member_Deal;
                case 5:
                    return EnIdentity_Subcontract_Personal_Deal;
                default:
                    return EnIdentity_Unkonwn;

            }
        }
    }

    public static final int hasPjno = 1;

    /**
     * These are plain numeric codes. In this class, only KIND_1 is used, by getStatusText.
     */
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_2_ALT = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_99 = 99;
    public static final int STATE_100 = 100;

    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_99 = 99;
    public static final int KIND_100 = 100;

    /**
     * Checks run in a fixed order. A positive ddExceptionNew returns the exception text at once.
     * Otherwise, orderKind KIND_1 returns 正常. Otherwise, dealType picks a label, and a non-empty
     * pjno then overrides it. For example, dealType 2, subcontractState 2 and identity
     * EnIdentity_Owner_Subcontract_Normal give "派单-对方接单", but the same order with a pjno and
     * orderType 3 gives "抛单-已接单".
     */
    static public String getStatusText(int orderKind, OrderInfo info) {
        String strDesc = "正常";
        if (info.ddExceptionNew > 0) {
            strDesc = "代练异常, 等待对方处理!";
            return strDesc;
        }
        if (orderKind == KIND_1) {
            return strDesc;
        }


        if (info.dealType == 1) {
            strDesc = "工作室员工-处理中";
        } else if (info.dealType == 2) {
            // With subcontractState 1 and any other identity, the label stays 正常.
            if (info.subcontractState == 1) {
                if (info.identity == OrderIdentity.EnIdentity_Owner_Subcontract_Normal) {
                    strDesc = "派单-等待对方确认接单";
                } else if (info.identity == OrderIdentity.EnIdentity_Subcontract_Personal_Deal) {
                    strDesc = "接单-待确认";
                }
            } else if (info.subcontractState == 2) {
                if (info.identity == OrderIdentity.EnIdentity_Owner_Subcontract_Normal) {
                    strDesc = "派单-对方接单";
                } else {
                    strDesc = "正常";
                }
            } else {
                strDesc = "派单-对方拒绝接单";
            }
        }
        if (info.pjno.length() > 0) {
            // 抛单
            strDesc = "抛单";
            if (info.orderType == 3) {
                strDesc = "抛单-已接单";
            } else if (info.subcontractUuid.length() > 0) {
                if (info.subcontractState == 2) {
                    strDesc = "抛单-已接单";
                }
            }
        }

        return strDesc;
    }

    /**
     * True only for 1, 7 and 8. OrderExtraInfoBinder passes saleType here.
     */
    public static boolean isFinishedState(int state) {
        boolean retValue = (state == 1) || (state == 7) || (state == 8);
        return retValue;
    }


    public String title;
    public int orderType;
    public int progress;
    public int saleType = -1;

    public int gameCategory;


    public int isAllowRefund = 0;
    public int confirmState = -1;
    public String kefuIm = ""; // 客服IM

    public int msgSellerNewCnt;

    /**
     * OrderDetailFiller reads this flag to choose between the income rows and the system-close row
     * when state is 3.
     */
    public int mallCloseOrder; // 系统关闭订单 0=订单未关闭，1=订单关闭
    public String mallCloseOrderTime;//	订单关闭时间

    public BuyerInfo buyerInfo = new BuyerInfo();

    //	代练异常单-总数量
    public int ddExceptionCnt = 0;

    //	代练异常单-新数量
    public int ddExceptionNew = 0;


    public String orderNo;
    public String dbNo;
    public String title2;
    public String note;
    public String unitName; // 数量的单位 (份)
    public float qty; // 买了几份
    public float price;
    public float sellerIncome; // 商家收益
    public float sellerAmount;
    public float adjustPrice; // 调整后的价格
    public float addChajia;// 加价
    public float amount;
    public float couponDiscount = 0; //	优惠券折扣金额
    public float roleRangeDiscount = 0; //	角色范围折扣金额
    public String roleRangeName = ""; //	角色范围
    public String requireWorkerLevel = ""; // 接单等级要求
    public float buyWorkerLevelAmount = 0; // 接单等级费用

    public float depositNostock;
    public float depositComplete;
    public float depositDdsafe;
    public int ddType;  // 订单完成方式

    public int finish;
    public int dealType;
    public String studioMemberUuid = ""; // 工作室成员uuid
    public int subcontractState; // 委托状态
    public String subcontractApplyTime; // 委托时间
    public String subcontractUuid; // 委托uuid
    public float subcontractIncome; // 委托收益
    public float subcontractDepositDdsafe; // 委托保证金
    public float subcontractDepositComplete; // 委托代练保证金
    public String subcontractUserid; // 被委托工作室成员userid
    public String pjno; // 抛单userid

    public int state;
    public String buyerUuid;
    public String sellerUuid;
    public String seller;
    public String sellerPhone;
    public String sellerQq;
    public String createDate; // 订单创建日期
    public int payEnd; // 付款结束时间
    public String tradeTime; // 交易成功时间
    public String moneyToBalanceTime; //  收入时间
    public String orderDeliverTime; //  完成时间
    public String orderCloseTime;//	订单关闭时间
    public String ddBeginDate; // 代练开始时间
    public String ddEndDate; // 代练结束时间
    public String pdDdEndTime;
    public String remark;//	备注
    public String content; //代练内容
    public String promise; // 代练承诺
    public String require; // 代练需求
    public int payChannel;//	支付渠道
    public int refundState = 0;//	退款状态
    public String taocanTitle; //	套餐标题
    public String orderException = "";// 订单问题
    public String game;

    public int categoryType;

    public int tradeType; // 交易模式
    public int efficentScore = -1; // 效率评分
    public int orderScore = -1; // 订单评分
    public int workerScore = -1; // 玩手评分
    public boolean needGameScreenshot; // 是否需要游戏截图

    public ArrayList<OrderItem> ddItems = new ArrayList<OrderItem>();

    /**
     * This is only the initial value; parse always recomputes identity at its end.
     */
    public OrderIdentity identity = OrderIdentity.EnIdentity_Owner_Normal; // 在订单中的身份

    public boolean isTakeOrder;

    public boolean isPlacing;

    public boolean isSellerPayed;

    public String extraField = "";
    public String extraText = "";
    //  额外数据字典
    public SortedParamMap externalInfo = null;

    public OrderInfo(int kind) {
    }

    /**
     * Returns true whenever it finishes; no key is required. Fields are assigned in a set order,
     * so the ddType, dealType and subcontract values that the last steps rely on are in place
     * before those steps run.
     */
    public boolean parse(JSONObject jsonData) {

        msgSellerNewCnt = JsonUtils.getInt(jsonData, "msg_seller_new_cnt", 0);

        orderNo = JsonUtils.getString(jsonData, "orderno", "");

        dbNo = JsonUtils.getString(jsonData, "dbno", "");

        orderException = JsonUtils.getString(jsonData, "order_exception", "");

        game = JsonUtils.getString(jsonData, "game", "");

        // The im object is optional. When it is missing or an explicit null, the block is skipped
        // and kefuIm keeps its previous value ("" on a fresh object).
        Object jsonIm = jsonData.opt("im");
        if(jsonIm != null && jsonIm != JSONObject.NULL) {
            JSONObject jsonIm2 = (JSONObject) jsonIm;
            kefuIm = JsonUtils.getString(jsonIm2, "kefu_im");
            String sellerIm = JsonUtils.getString(jsonIm2, "seller_im");
        }

        title = JsonUtils.getString(jsonData, "title", "");

        orderType = JsonUtils.getInt(jsonData, "order_type", 0);

        saleType = JsonUtils.getInt(jsonData, "sale_type", -1);

        gameCategory = JsonUtils.getInt(jsonData, "game_category", 0);

        mallCloseOrder = JsonUtils.getInt(jsonData, "mall_close_order", 0);

        qty = JsonUtils.getFloat(jsonData, "qty");
        unitName = JsonUtils.getString(jsonData, "unit_name");

        price = JsonUtils.getFloat(jsonData, "price");
        finish = JsonUtils.getInt(jsonData, "finish", 0);
        amount = JsonUtils.getFloat(jsonData, "amount");

        depositNostock = JsonUtils.getFloat(jsonData, "deposit_nostock");
        depositComplete = JsonUtils.getFloat(jsonData, "deposit_complete");
        depositDdsafe = JsonUtils.getFloat(jsonData, "deposit_ddsafe");

        state = JsonUtils.getInt(jsonData, "state", 0);

        sellerUuid = JsonUtils.getString(jsonData, "seller_uuid", "");
        seller = JsonUtils.getString(jsonData, "seller", "");
        sellerPhone = JsonUtils.getString(jsonData, "seller_phone", "");
        sellerQq = JsonUtils.getString(jsonData, "seller_qq", "");
        tradeType = JsonUtils.getInt(jsonData, "trade_type", 0);
        ddType = JsonUtils.getInt(jsonData, "ddtype", 0);

        buyerUuid = JsonUtils.getString(jsonData, "buyer_uuid");
        buyerInfo.gameOs = JsonUtils.getString(jsonData, "buyer_game_os", "");
        buyerInfo.role = JsonUtils.getString(jsonData, "buyer_role", "");
        buyerInfo.faction = JsonUtils.getString(jsonData, "buyer_zhenying", "");
        buyerInfo.job = JsonUtils.getString(jsonData, "buyer_zhiye", "");
        buyerInfo.talent = JsonUtils.getString(jsonData, "buyer_tianfu");
        buyerInfo.server = JsonUtils.getString(jsonData, "buyer_server", "");
        buyerInfo.region = JsonUtils.getString(jsonData, "buyer_region", "");
        buyerInfo.game = JsonUtils.getString(jsonData, "buyer_game", "");
        // An empty game falls back to buyer_game. The icon lookup below always uses
        // buyerInfo.game.
        if (game.length() == 0) {
            game = buyerInfo.game;
        }
        buyerInfo.gameIcon = GameApp.getGameSource(null).getGameIcon(buyerInfo.game);
        buyerInfo.phone = JsonUtils.getString(jsonData, "buyer_phone", "");
        // Phone and QQ go through StringCrypto.decrypt only when non-empty, so an empty value
        // stays "".
        if (buyerInfo.phone.length() > 0) {
            buyerInfo.phone = StringCrypto.decrypt(buyerInfo.phone);
        }
        buyerInfo.qq = JsonUtils.getString(jsonData, "buyer_qq", "");
        if (buyerInfo.qq.length() > 0) {
            buyerInfo.qq = StringCrypto.decrypt(buyerInfo.qq);
        }
        buyerInfo.msg = JsonUtils.getString(jsonData, "buyer_msg");

        confirmState = JsonUtils.getInt(jsonData, "confirm_state", -1);
        progress = JsonUtils.getInt(jsonData, "progress", 0);

        createDate = JsonUtils.getString(jsonData, "createdate", "");
        payEnd = JsonUtils.getInt(jsonData, "pay_end", 0);
        tradeTime = JsonUtils.getString(jsonData, "trade_time");
        ddBeginDate = JsonUtils.getString(jsonData, "ddbegindate");
        ddEndDate = JsonUtils.getString(jsonData, "ddenddate");
        pdDdEndTime = JsonUtils.getString(jsonData, "pd_dd_end_time");

        moneyToBalanceTime = JsonUtils.getString(jsonData, "money_to_balance_time");
        //   实际完成时间
        orderDeliverTime = JsonUtils.getString(jsonData, "order_delivertime");
        //	订单关闭时间
        orderCloseTime = JsonUtils.getString(jsonData, "order_closetime");
        //	系统关闭订单时间
        mallCloseOrderTime = JsonUtils.getString(jsonData, "mall_close_order_time");

        content = JsonUtils.getString(jsonData, "content");
        promise = JsonUtils.getString(jsonData, "promise");
        require = JsonUtils.getString(jsonData, "require");

        taocanTitle = JsonUtils.getString(jsonData, "taocan_title"); // 套餐标题

        // 代练异常状态, 格式: 总数量 / 新加的数量
        ddExceptionCnt = JsonUtils.getInt(jsonData, "dd_exception_cnt");
        ddExceptionNew = JsonUtils.getInt(jsonData, "dd_exception_new");

        categoryType = JsonUtils.getInt(jsonData, "category_type", 0);
        // Any non-zero need_game_screenshot counts as true, while the three flags further down
        // require exactly 1, so a value of 2 is false there.
        needGameScreenshot = JsonUtils.getInt(jsonData, "need_game_screenshot", 0) != 0;

        sellerAmount = JsonUtils.getFloat(jsonData, "seller_amount");
        sellerIncome = JsonUtils.getFloat(jsonData, "seller_income");

        dealType = JsonUtils.getInt(jsonData, "deal_type");
        studioMemberUuid = JsonUtils.getString(jsonData, "studio_member_uuid");

        subcontractUuid = JsonUtils.getString(jsonData, "subcontract_uuid");
        subcontractState = JsonUtils.getInt(jsonData, "subcontract_state"); // 委托状态
        subcontractApplyTime = JsonUtils.getString(jsonData, "subcontract_apply_time"); // 委托时间
        subcontractIncome = JsonUtils.getFloat(jsonData, "subcontract_income"); // 委托收益
        subcontractDepositDdsafe = JsonUtils.getFloat(jsonData, "subcontract_deposit_ddsafe"); // 委托保证金
        subcontractDepositComplete = JsonUtils.getFloat(jsonData, "subcontract_deposit_complete"); // 委托保证金
        subcontractUserid = JsonUtils.getString(jsonData, "subcontract_userid"); // 被委托工作室成员userid
        pjno = JsonUtils.getString(jsonData, "pjno"); // 抛单userid

        refundState = JsonUtils.getInt(jsonData, "refund_state");
        // The current isAllowRefund is passed as the fallback, so a missing key keeps the prior
        // value: 0 on a fresh object, or the earlier result when an object is parsed again.
        isAllowRefund = JsonUtils.getInt(jsonData, "is_allow_refund", isAllowRefund);

        adjustPrice = JsonUtils.getFloat(jsonData, "adjust_price");
        addChajia = JsonUtils.getFloat(jsonData, "add_chajia");

        isTakeOrder = JsonUtils.getInt(jsonData, "is_take_order", 0) == 1;
        isPlacing = JsonUtils.getInt(jsonData, "is_placing", 0) == 1;
        isSellerPayed = JsonUtils.getInt(jsonData, "is_seller_payed", 0) == 1;
        // The three scores pass -1, 1 and 3 as their fallback arguments, unlike the -1 that all
        // three field initializers use.
        orderScore = JsonUtils.getInt(jsonData, "order_score", -1);
        efficentScore = JsonUtils.getInt(jsonData, "efficent_score", 1);
        workerScore = JsonUtils.getInt(jsonData, "worker_score", 3);
        couponDiscount = JsonUtils.getFloat(jsonData, "coupon_discount");
        roleRangeDiscount = JsonUtils.getFloat(jsonData, "role_range_discount");
        roleRangeName = JsonUtils.getString(jsonData, "role_range_name");
        requireWorkerLevel = JsonUtils.getString(jsonData, "require_worker_level");
        buyWorkerLevelAmount = JsonUtils.getFloat(jsonData, "buy_worker_level_amount");

        // externalInfo is replaced with a new map only when external_info is present. Otherwise it
        // keeps its previous value, which is null on a fresh object.
        Object jsonEx = jsonData.opt("external_info");
        if(jsonEx != null && jsonEx != JSONObject.NULL) {
            JSONObject jsonExternal = (JSONObject) jsonEx;
            externalInfo = new SortedParamMap();
            externalInfo.putAll(jsonExternal);
        }

        // ddItems depends on ddType, which was read earlier in this method.
        parseDdItems(jsonData);

        // identity is worked out against the logged-in user's id. With dealType 1, the user is a
        // studio member when the id equals studioMemberUuid. With dealType 2, the user is the
        // subcontractor when the id equals subcontractUuid; otherwise subcontractState 3 means
        // refused and any other state means normal. Any other dealType, including 0, gives
        // EnIdentity_Owner_Normal.
        String userid = GameApp.getLoginManager(null).getUserInfo().getUserId();
        if (dealType == 1) {
            if (userid.equals(studioMemberUuid)) {
                identity = OrderIdentity.EnIdentity_Studio_Member_Deal;
            } else {
                identity = OrderIdentity.EnIdentity_Owner_Distribute;
            }
        } else if (dealType == 2) {
            if (subcontractUuid.equals(userid)) {
                identity = OrderIdentity.EnIdentity_Subcontract_Personal_Deal;
            } else {
                if (subcontractState == 3) {
                    identity = OrderIdentity.EnIdentity_Owner_Subcontract_Refuse;
                } else {
                    identity = OrderIdentity.EnIdentity_Owner_Subcontract_Normal;
                }
            }
        } else {
            identity = OrderIdentity.EnIdentity_Owner_Normal;
        }

        return true;
    }

    /**
     * The list is cleared first so that a second parse replaces the items rather than appending to
     * them. It is filled only when ddType is 1. If a JSONException occurs, the trace is printed
     * and any items added before the failure stay in the list.
     */
    public void parseDdItems(JSONObject jsonData) {
        ddItems.clear();
        if (ddType == 1) {
            ddItems.clear();
            JSONArray items;
            try {
                if (jsonData.has("dditems")) {
                    items = jsonData.getJSONArray("dditems");
                    if (items != null && items.length() > 0) {
                        int size = items.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject itemObject = items.getJSONObject(i);
                            OrderItem orderItem = new OrderItem();
                            orderItem.parse(itemObject);
                            ddItems.add(orderItem);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * True when pjno is non-empty, the same test that getStatusText uses to pick the 抛单 labels.
     */
    public boolean hasPjno() {
        return (pjno.length() > 0);
    }

}
