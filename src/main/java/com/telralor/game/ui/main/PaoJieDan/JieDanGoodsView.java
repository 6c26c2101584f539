/*
 * One page of the order list, in either pending or history mode. The mode chooses the
 * PaoJieDanList data source, the empty-list message and how each row is bound. In pending mode,
 * tapping a row runs acceptOrder. That method sends users who are not logged in to login. It opens
 * JieDanGoodsDetailFragment when the user's accept flag is on or seller access is enabled;
 * otherwise it runs the SellerAccess check.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.seller.SellerAccess;
import com.telralor.game.util.FragmentNavigator;

public class JieDanGoodsView extends PaoJieDanGoodsViewBase {

    public static final int MODE_PENDING = 0;// 待接单
    public static final int MODE_HISTORY = 1;// 订单历史


    // 传递的参数
    private int mode = MODE_PENDING;

    /**
     * Must be called before the page is used, since it sets rootFragment, which acceptOrder and
     * openDetail navigate from.
     */
    public void init(FragmentRoot roor, int mode) {
        this.rootFragment = roor;
        this.mode = mode;
    }

    @Override
    protected void setupHeader(LoadingDialog loading) {
        loading.setTitle("");
    }

    @Override
    public PaoJieDanList createDataSource(){
        // Pending mode reads from PaoJieDanList(1); every other mode reads from PaoJieDanList(2).
        if (mode == MODE_PENDING) {
            return new PaoJieDanList(1);
        }else{
            return new PaoJieDanList(2);
        }
    }

    @Override
    public void initExtras() {
        TextView tvErrorInfo = (TextView) rootView.findViewById(R.id.error_info_tv);
        if (mode == MODE_PENDING) {
            tvErrorInfo.setText("\u6682\u65f6\u6ca1\u6709\u5f85\u63a5\u7684\u5355\u5b50");
        } else{
            tvErrorInfo.setText("");
        }
    }

    @Override
    public void onItemBound(View getView, int position, final PaoJieDanEditor.OrderInfo orderInfo) {
        Button btnDanAction = (Button) getView.findViewById(R.id.dan_remove);

        // In pending mode, both the hidden action button and the whole row start acceptOrder, so a
        // tap anywhere on the row opens the order.
        if(mode == MODE_PENDING){
            btnDanAction.setText("");
            btnDanAction.setVisibility(View.GONE);
            btnDanAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptOrder(orderInfo);
                }
            });

            getView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptOrder(orderInfo);
                }
            });


        }else{
            btnDanAction.setVisibility(View.GONE);
        }

        TextView sourceFrom  = (TextView) getView.findViewById(R.id.source_from);
        // Orders with sourceType 1 hide the source label.
        if(orderInfo.sourceType == 1){
            sourceFrom.setVisibility(View.GONE);
            sourceFrom.setVisibility(View.GONE);
        }
        // History rows show an empty price text.
        if(mode == MODE_HISTORY){
            TextView jie_dan_price = (TextView) getView.findViewById(R.id.jie_dan_price);
            jie_dan_price.setText("");

        }
    }

    void acceptOrder(final PaoJieDanEditor.OrderInfo orderInfo) {

        // A logged-in user is required; otherwise login starts with rootFragment as the caller,
        // and no detail is opened.
        if (!GameApp.getLoginManager(null).isLoggedIn()) {
            LoginActivity.start(rootFragment.getActivity(), rootFragment);
            return;
        }

        // Users whose accept flag is on skip the seller access check.
        if (GameApp.getLoginManager(null).getUserInfo().isJiedanOpen()) {
            openDetail(orderInfo);
            return;
        }


        if (SellerAccess.isSellerEnabled()) {
            openDetail(orderInfo);
        }else{
            // The access listener takes no action, so on this path no detail is opened.
            SellerAccess.checkSellerAccess(owner, rootView, new SellerAccess.AccessListener(){
                @Override
                public void onGranted(boolean firstChecked) {
                }

                @Override
                public void onDenied(boolean firstChecked) {

                }
            });
        }
    }

    void openDetail(final PaoJieDanEditor.OrderInfo orderInfo) {
        // Opens the detail screen on top of rootFragment, with this page as its callback.
        JieDanGoodsDetailFragment f = new JieDanGoodsDetailFragment();
        f.setGoods(orderInfo);
        f.setCallback(this);
        FragmentNavigator.showFragment(rootFragment, f, 0, false);
    }
}
