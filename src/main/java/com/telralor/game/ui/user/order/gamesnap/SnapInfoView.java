/*
 * Binds the order detail's game screenshot entry. The row is hidden unless the order needs
 * screenshots; otherwise a click opens the screenshot list for this order in the host fragment.
 */
package com.telralor.game.ui.user.order.gamesnap;

import android.view.View;
import android.widget.LinearLayout;

import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.util.FragmentNavigator;

/*
 * 全程截图入口
 */
public class SnapInfoView {
	FragmentRoot host;
	View root;

	OrderInfo orderInfo;

	public SnapInfoView(FragmentRoot host, View root, OrderInfo order) {
		this.host = host;
		this.root = root;
		this.orderInfo = order;
	}

	/**
	 * readOnly is captured and passed to each new list fragment, so calling bindEntry again
	 * rebinds the row with the new value.
	 */
	public void bindEntry(final boolean readOnly) {
		LinearLayout entryView = (LinearLayout) root
				.findViewById(R.id.game_snap_info);

		if (!orderInfo.needGameScreenshot) {
			entryView.setVisibility(View.GONE);
		} else {
			entryView.setVisibility(View.VISIBLE);
			entryView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GameSnapItemsFrag fgt = new GameSnapItemsFrag();
					fgt.setOrderInfo(orderInfo);
					fgt.setReadOnly(readOnly);
					FragmentNavigator.showFragment(host, fgt, 0, false);
				}
			});
		}
	}

}
