package com.telralor.game.ui.user.order;

import java.io.Serializable;

/**
 * 订单筛选条件 (随支付信息一起放入Intent)
 */
public class OrderFilter implements Serializable {
}
