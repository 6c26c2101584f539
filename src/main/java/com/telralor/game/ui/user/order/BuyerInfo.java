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
}
