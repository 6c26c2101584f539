/*
 * Fills the seller section of an order detail view from an OrderInfo. While the order is still
 * being placed, the whole section is hidden and nothing else is bound. Otherwise it sets the
 * seller name and shows a star rating only for a positive score. It reveals the phone row, with
 * call and SMS buttons, and the QQ row only when those strings are non-empty. Both buttons hand
 * the number to AppUtils.
 */
package com.telralor.game.ui.user.player;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.ui.common.RatingBar;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.util.AppUtils;

public class SellerInfoBinder {

    public static void bindSellerInfo(final Context context, View rootview, final OrderInfo order) {
        if (order.isPlacing == true) {
            rootview.findViewById(R.id.seller_game_info_ll).setVisibility(View.GONE);
            return;
        }

        TextView seller_name = (TextView) rootview.findViewById(R.id.orderdetail_seller_name);
        seller_name.setText(order.seller);
        // A score of 0 or below leaves the rating bar as the layout declares it.
        if (order.workerScore > 0) {
            RatingBar score = (RatingBar)rootview.findViewById(R.id.worker_score);
            score.setVisibility(View.VISIBLE);
            // Wraps any positive score into 1 to 5. For example, 5 gives 5, 6 gives (5 % 5) + 1 =
            // 1, and 7 gives 2.
            int showScore = (order.workerScore - 1) % 5 + 1;
            score.setStar(showScore);
        }

        // 手机号
        if (order.sellerPhone.length() > 0) {
            // Runs only for a non-empty phone. sellerPhone must not be null, since length() is
            // called on it.
            LinearLayout phone_ll = (LinearLayout) rootview.findViewById(R.id.seller_phone_ll);
            phone_ll.setVisibility(View.VISIBLE);
            TextView phone_tv = (TextView) rootview.findViewById(R.id.order_detail_seller_phone_tv);
            phone_tv.setText(order.sellerPhone);

            Button call_phone_btn = (Button)rootview.findViewById(R.id.call_seller_phone_btn);
            call_phone_btn.setVisibility(View.VISIBLE);
            call_phone_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both listeners read order.sellerPhone when clicked, so they use the order's
                    // value at click time.
                    AppUtils.dialPhone(context, order.sellerPhone);
                }
            });

            Button send_sms_btn = (Button)rootview.findViewById(R.id.send_seller_sms_btn);
            send_sms_btn.setVisibility(View.VISIBLE);
            send_sms_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.sendSms(context, order.sellerPhone);
                }
            });
        }
        // The QQ row follows the same rule: it is shown only for a non-empty, non-null sellerQq,
        // and it only displays the number, with no buttons.
        if (order.sellerQq.length() > 0) {
            LinearLayout qq_ll = (LinearLayout) rootview.findViewById(R.id.seller_qq_ll);
            qq_ll.setVisibility(View.VISIBLE);
            TextView qq_tv = (TextView) rootview.findViewById(R.id.order_detail_seller_qq_tv);
            qq_tv.setText(order.sellerQq);
        }
    }
}
