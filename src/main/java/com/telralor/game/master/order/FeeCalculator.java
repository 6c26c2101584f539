/*
 * Computes an order's deposit and safety fees by looking up a rule set in FeeManager's current
 * rules and applying it to the price. The deposit uses the complete rule for order type 1 and the
 * no-stock rule for any other type. Both fee methods go through computeFee, which returns 0 when
 * no rule set exists for the type.
 */
package com.telralor.game.master.order;

import com.telralor.game.master.fee.FeeManager;
import com.telralor.game.master.fee.RuleConfig;
import com.telralor.game.ui.user.order.OrderInfo;

/**
 * 按费用规则 (FeeManager) 计算订单的保证金和服务费: 点单用代练规则, 其它订单用物品规则
 */
public class FeeCalculator {

    /** 保证金: 点单为延误赔偿, 其它为无货赔偿 */
    public static int calcDepositFee(int orderType, boolean sellerFlag, float price) {
        int type = orderType == 1 ? RuleConfig.TYPE_DEPOSIT_COMPLETE : RuleConfig.TYPE_DEPOSIT_NOSTOCK;
        return computeFee(type, orderType, price);
    }

    /** 安全赔偿 */
    public static int calcSafeFee(int orderType, boolean sellerFlag, float price) {
        return computeFee(RuleConfig.TYPE_SAFE_INSURANCE, orderType, price);
    }

    /** 按价格收取的服务费: 调用方不使用结果 */
    public static void applyPrice(int orderType, boolean sellerFlag, float price) {
    }

    private static int computeFee(int type, int orderType, float price) {
        RuleConfig.RuleSet rules = FeeManager.getInstance().getRules().getRuleSet(type);
        if (rules == null) {
            return 0;
        }
        int scope = OrderInfo.isFinishedState(orderType) ? 1 : 0;
        // The price is truncated toward zero before the rule sees it, so 12.9 becomes 12.
        return rules.computeFee(scope, false, (int) price, 0);
    }
}
