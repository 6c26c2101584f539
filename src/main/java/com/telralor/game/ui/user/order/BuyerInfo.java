/*
 * Holds a buyer's game role, inherited from RoleInfo, plus contact fields and the extra account
 * and profile data carried with an order; every added field starts as an empty string rather than
 * null.
 */
package com.telralor.game.ui.user.order;

import com.telralor.game.master.account.RoleInfo;

/**
 * 订单中买家的游戏角色和联系方式 (阵营/职业/天赋即RoleInfo的faction/job/talent)
 */
public class BuyerInfo extends RoleInfo {
    public String gameIcon = "";
    public String phone = "";
    public String qq = "";
    public String msg = "";
    // 手游的账号类型 (微信/QQ) 和平台, 游戏子账号
    public String accountType = "";
    public String accountPlatform = "";
    public String subAccount = "";
    // 随支付信息带给支付页的买家资料
    public String name = "";
    public String contact = "";
    public String level = "";
    public String status = "";
}
