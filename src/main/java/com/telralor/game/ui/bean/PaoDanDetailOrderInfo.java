/*
 * Carries the detail of one order as public mutable fields with no methods, so any code can read
 * or write them directly. Most values, including amounts, dates and flags, are Strings; state,
 * sub_state, sale_type and finish are ints and amount is a float. Nothing here validates, converts
 * or links the fields, so unset references are null and unset numbers are 0.
 */
package com.telralor.game.ui.bean;

import java.util.List;

/**
 * 
 * 跑单订单详情数据
 */
public class PaoDanDetailOrderInfo {

	/**
	 * The exception codes are sparse: 0, 1, 6, 8 and 9. Nothing in this class uses them, and
	 * dd_exception_new is a String, so comparing it with these ints needs parsing.
	 */
	public static final int OrderException_None = 0;
	public static final int OrderException_PasswordError = 1;
	public static final int OrderException_LoginVode = 6;
	public static final int OrderException_AddTime = 8;
	public static final int OrderException_AddChajia = 9;

	public String orderno; // 订单编号
	public String pjno;
	public String dbno;

	public String game; // 游戏
	public String game_category; // 游戏组id
	public String category; // 分类
	public String title;
	public String content; // 转币：账号；装备：转币地址
	public String require;
	public String price;
	public String qty;
	public String unit_name;
	/**
	 * amount is the only float field; price, qty and disc_amount stay as text, so any total needs
	 * parsing first.
	 */
	public float amount;
	public String disc_amount;

	public String buyer_uuid;

	public String dd_exception_cnt;
	public String dd_exception_new; // 最新异常编号
	/**
	 * state, sub_state and sale_type are ints that read 0 when not set, and this class does not
	 * tell that apart from a real 0.
	 */
	public int state ; // 订单状态
	public int sub_state; // 接单子状态
	public int sale_type; // 1/2 普通展销单

	public String ddbegindate; // 接单时间
	public String ddenddate; // 预期到期
	public String online;

	public String need_game_screenshot; // 是否需要上传（游戏内）截屏凭证；
	public String confirm_state; // 交易确认类型
	/**
	 * finish is an int, while status and the other flags below are Strings.
	 */
	public int finish;
	public String is_take_order;
	public String take_order_time;
	public String is_trade_time_expire;
	public String trade_time;
	public String trade_type;
	public String status;

	public String is_safe_mode; // 是否属于安全交易
	public String ddtype; // 接单/转币		玩家/工作室
	public String dd_end_time;    //跑单到期时间

	// /////////////////////////////////////买号交易
	public String buyer_game;
	public String buyer_game_os; // 买号交易的游戏区服
	public String buyer_region;
	public String buyer_server;
	public String buyer_role;
	public String buyer_role_level;
	public String buyer_tianfu; // dnf职业天赋
	public String buyer_zhiye; //dnf职业
	public String buyer_zhenying; // 阵营
	public String dd_consume_time; // 接单耗时

	// ////////////////////////////////////////////////
	public String total_discount;
	public String role_range_discount;
	public String discount_type;
	public String role_range_name;
	public String random_discount;
	public String equiv_price; // 等值金额
	public String discount_by_seller; // 卖家折扣
	public String coupon_discount; // 优惠券优惠
	public String buy_discount; // 购买折扣
	public String seller_extra_commission; // 卖家订单返利
	public String seller_amount; // 预计卖家收入
	public String seller_income; // 结算付款
	public String subcontract_income;
	public String seller_fees; // 卖家手续费
	public String buyer_fees;
	public String deposit_nostock; // 展销返还金额
	public String mall_fees_buyer; // 提货码手续费（买家支出）
	public String mall_seller_commission;

	// ////////////////////-----普通转币收益信息
	public String subcontract_deposit;
	public String subcontract_deposit_complete;
	public String subcontract_deposit_ddsafe;
	public String subcontract_is_finish; // 是否完成结算
	public String subcontract_state; // 结算状态
	public String subcontract_apply_time; // 申请提交时间
	public String subcontract_finish_time; // 结算完成时间
	public String subcontract_uuid;

	// //////////摆单到期时间
	public String createdate;
	public String pay_end;

	// ////////修改后的内容
	public String adjust_price; // 修改金额
	public String adjust_time; // 修改时间
	public String adjust_reason; // 修改原因
	public String adjust_type; // 调整类型

	public String deliver_type; // 发货提醒类型
	public String taocan_id; // 套餐系统套餐ID
	public String taocan_title; // 套餐系统套餐
	public String is_seller_payed; // 预计收入是否已结算
	public String deal_type; // 交易类型
	public String order_score; // 订单分数
	public String order_score_time; // 订单评分时间
	public String order_paytime;
	public String worker_score; // 互评分数
	/**
	 * efficent_score and efficient_score are two separate fields; setting one leaves the other
	 * unchanged.
	 */
	public String efficent_score; // 效率分数
	public String efficient_score; // 效率分数
	public String worker_efficient_score; // 接单者效率

	public String order_type; // 订单类型
	public String is_allow_refund; // 是否能退款

	/**
	 * Here has_extra_dd and extra_dd_cnt are Strings, unlike the int fields of the same names in
	 * AllOrderDetailData, so values cannot be copied across without conversion.
	 */
	public String has_extra_dd; // 是否有代充子项
	public String buy_extra_deposit;
	public String is_buyer_info_complete; // 买家信息是否填写完整
	public String extra_dd_cnt; // 代充子项数目
	public String is_placing; // 订单是否挂单
	public String dd_remain_time; // 订单剩余到期时间
	public String add_extra_fee;
	public String add_chajia; // 调增加差价

	public String mall_close_order; // 小程序单是否卖家主动关闭过

	public String mall_entrust; // 小程序订单：是否委托购买
	public String buyer_qq;
	public String buyer_phone;
	public String buyer_msg;
	/**
	 * The deposits are Strings here but floats in AllOrderDetailData.
	 */
	public String deposit_complete;
	public String deposit_ddsafe;

	public String url_image;
	public String sub_category_id;
	public String sub_category_title;

	public String studio_member_uuid;


	public String sp_gift;
	public String need_seller_pay;

	public String msg;
	/**
	 * A wildcard list: its elements come back as Object, so reading them needs a cast, and the
	 * compiler rejects adding anything except null.
	 */
	public List<?> dd_infos;
}
