/*
 * Holds payment codes and enums as statics, while each instance carries the mutable state of one
 * payment, from order number and amount to status and display texts. Instances are Serializable,
 * so they can be passed whole between components. Every object field starts non-null except
 * category. payTypeName turns a PayType into the short string code for that channel.
 */
package com.telralor.game.master.pay;

import com.telralor.game.master.data.CategoryInfo;
import com.telralor.game.ui.user.order.BuyerInfo;
import com.telralor.game.ui.user.order.OrderFilter;

import java.io.Serializable;

public class PayConstants implements Serializable {
    public enum PayType {
        EnPay_None,
        EnPay_UnionPay,
        EnPay_AliPay,
        EnPay_BalancePay,
        EnPay_WxPay,
        EnPay_DepositPay,
    }

    public enum RechargeTarget {
        ENRechargeTarget_None,
        ENRechargeTarget_Balance,
        ENRechargeTarget_CommodityDeposit,
    }

    /**
     * These statics are not final, so code anywhere can reassign them at runtime; the final
     * constants below cannot change.
     */
    static public int unspecifiedCode = 0;
    static public int defaultRole = 1;
    static public int maxCount = 100;

    static public int pageSize = 2;

    static public int codeThree = 3;
    static public int codeFour = 4;
    static public int codeFive = 5;
    static public int codeSix = 6;

    static public int codeSeven = 7;
    static public int codeEight = 8;
    static public int codeNine = 9;
    static public int codeTen = 10;
    static public int codeEleven = 11;
    static public int codeFiftyFive = 55;
    static public int codeFiftySix = 56;


    static public int noneCode = 0;
    static public int codeOne = 1;
    static public int invalidCode = -1;

    /**
     * Request progress, in the order idle, loading, done.
     */
    public static final int statusIdle = 0;
    public static final int statusLoading = 1;
    public static final int statusDone = 2;

    public static final int modeSingle = 1;
    public static final int modeMulti = 2;

    /**
     * Outcome codes for a finished payment.
     */
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_FAIL = 1;
    public static final int PAY_CANCEL = 2;

    public static final int TYPE_JIEDAN = 4;
    public static final int TYPE_DEPOSIT = 5;
    public static final int TYPE_OPEN_WORKER = 6;
    public static final int TYPE_EXCEPTION = 7;
    public static final int TYPE_DONATE = 8;
    public static final int PAY_TYPE_DEPOSIT = 9;
    public static final int PAY_TYPE_PROMOTE = 10;

    /**
     * Paging starts at page 1.
     */
    public int pageIndex = 1;
    public int payTypeCode = noneCode;
    public PayType payType = PayType.EnPay_None;
    /**
     * Copied from defaultRole when the instance is created, so later changes to defaultRole do not
     * reach existing instances.
     */
    public int role = PayConstants.defaultRole;

    public RechargeTarget rechargeTarget = RechargeTarget.ENRechargeTarget_None;

    public String orderNo = "";
    public String payUrl = "";
    public String tradeNo = "";
    public String extra = "";

    public int statusCode = -1;
    public String message = "";

    public OrderFilter filter = new OrderFilter();

    public float amount = 0.0f;
    /**
     * Starts at 2.
     */
    public int retryCount = 2;

    public int payMask = 0;
    public String title = "";
    public String subTitle = "";
    public String successInfo = "";
    public CategoryInfo category = null;

    public String pjNo = "";
    public String kefuIm = "";
    public String subject = "";
    public String remark = "";
    public String description = "";
    public String payRemark = "";
    public int quantity = 0;
    public int saleType = -1;
    public BuyerInfo buyerInfo = new BuyerInfo();

    /**
     * EnPay_None yields "", and a null payType throws NullPointerException at the switch.
     */
    public static String payTypeName(PayType payType) {
        switch (payType) {
            case EnPay_UnionPay:
                return "upay";
            case EnPay_AliPay:
                return "alipay";
            case EnPay_BalancePay:
                return "balancepay";
            case EnPay_WxPay:
                return "wxpay";
            case EnPay_DepositPay:
                return "depositpay";
        }

        return "";
    }
}
