/*
 * Plain holder for one supplementary input: required flag, key, label, input type and hint, with
 * strings starting empty rather than null.
 */
package com.telralor.game.ui.external;

/**
 * 订单的附加信息项 (异常处理时要填写的补充信息: 要求增加的时间, 需补的分数等)
 */
public class ExternalInfoModel {

    public static class ExternalInfoItem {
        public boolean required;
        public String key = "";
        // 显示在输入框前的说明
        public String label = "";
        // "int" 只能输入数字
        public String type = "";
        public String hint = "";
    }
}
