/*
 * Fills the detail section of an order view from an OrderInfo. It shows the quantity row when qty
 * is non-zero and writes the completion duration and the start and end times. It then reveals the
 * time rows that match the order's state: with state 2 the real-completion and confirm rows
 * appear, and with state 3 either the income and user-confirm rows or, when mallCloseOrder is 1,
 * the system-close row. This code only ever makes rows visible and never hides them, so rows
 * revealed by an earlier bind on the same view stay shown.
 */
package com.telralor.game.ui.user.order;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.LineLinearLayout;
import com.telralor.game.util.AppUtils;

public class OrderDetailFiller
{
    /**
     * These five layouts are static and are overwritten on every bindDetail call with the rows
     * found under that call's detailRoot, so they always hold the rows of the most recently bound
     * view.
     */
    private static LineLinearLayout realTimeLayout;
    private static LineLinearLayout confirmTimeLayout;
    private static LineLinearLayout incomeTimeLayout;
    private static LineLinearLayout userConfirmTimeLayout;
    private static LineLinearLayout closeTimeLayout;

    static public void bindDetail(final FragmentRoot root, View view, View detailRoot, final OrderInfo info)
    {
        // qty is a float, so string concatenation prints it with a decimal part, for example 3
        // becomes "3.0份".
        if (info.qty != 0)
        {
            LinearLayout dd_qty = (LinearLayout) detailRoot.findViewById(R.id.order_dd_qty_ll);
            dd_qty.setVisibility(View.VISIBLE);
            TextView dd_qty2 = (TextView) dd_qty.findViewById(R.id.orderdetail_dd_qty);
            dd_qty2.setText(info.qty + "份");
        }

        // The duration text comes from the int finish through AppUtils.formatDuration and is
        // written whatever the state is.
        String finishStr = AppUtils.formatDuration(info.finish);
        TextView tvCompleteTime = (TextView) detailRoot.findViewById(R.id.orderdetail_dd_completetime);
        tvCompleteTime.setText(finishStr);
        TextView tvStarttime = (TextView) detailRoot.findViewById(R.id.orderdetail_dd_starttime);
        tvStarttime.setText(info.ddBeginDate);
        TextView tvEndtime = (TextView) detailRoot.findViewById(R.id.orderdetail_dd_endtime);
        tvEndtime.setText(info.ddEndDate);

        realTimeLayout = (LineLinearLayout) detailRoot.findViewById(R.id.ll_realTime);
        confirmTimeLayout = (LineLinearLayout) detailRoot.findViewById(R.id.ll_confirmTime);
        incomeTimeLayout = (LineLinearLayout) detailRoot.findViewById(R.id.ll_incomeTime);
        userConfirmTimeLayout = (LineLinearLayout) detailRoot.findViewById(R.id.ll_userConfirmTime);
        closeTimeLayout = (LineLinearLayout) detailRoot.findViewById(R.id.ll_closeTime);

        // State 2 shows the delivered time as the real completion time and moneyToBalanceTime as
        // the confirm time.
        if (info.state == 2) {
            realTimeLayout.setVisibility(View.VISIBLE);
            confirmTimeLayout.setVisibility(View.VISIBLE);

            // 实际完成时间
            TextView tvCompleteTime2 = (TextView) detailRoot.findViewById(R.id.orderdetail_dd_realcompletetime);
            tvCompleteTime2.setText(info.orderDeliverTime);
            // 确认时间
            TextView tvConfirmTime = (TextView) detailRoot.findViewById(R.id.orderdetail_dd_confirmtime);
            tvConfirmTime.setText(info.moneyToBalanceTime);
        }
        // The two state-3 branches are told apart only by mallCloseOrder, so with state 3 and a
        // mallCloseOrder other than 0 or 1 (for example 2), neither set of rows appears.
        if (info.state == 3 && info.mallCloseOrder == 0) {
            // 收入时间
            incomeTimeLayout.setVisibility(View.VISIBLE);
            userConfirmTimeLayout.setVisibility(View.VISIBLE);

            // 收入时间
            TextView tvCompleteTime3 = (TextView) detailRoot.findViewById(R.id.orderdetail_dd_incometime);
            // The income row shows moneyToBalanceTime, the same field that state 2 shows as the
            // confirm time.
            tvCompleteTime3.setText(info.moneyToBalanceTime);
            // 对方点完成
            TextView tvuser_confirm = (TextView) detailRoot.findViewById(R.id.orderdetail_user_confirmtime);
            tvuser_confirm.setText(info.orderCloseTime);
        }
        if (info.state == 3 && info.mallCloseOrder == 1) {
            // 系统关闭时间
            closeTimeLayout.setVisibility(View.VISIBLE);
            TextView tvclosetime = (TextView) detailRoot.findViewById(R.id.orderdetail_closetime);
            tvclosetime.setText(info.mallCloseOrderTime);
        }
    }

}
