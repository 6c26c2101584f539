/*
 * Shows a seller a grid of exception types that can be raised for one order and sends each tap to
 * the matching action. refreshGrid builds the grid from five parallel arrays indexed together,
 * then filters the cells by the order's saleType, gameCategory and roleRangeDiscount. Taps on type
 * 1 and type 300 post straight to the server and go back a screen on success. Taps on types 8 and
 * 9 open SellerOrderExceptionHandler through showExceptionHandler, with the extra input fields
 * that type needs. setOrder must be called before the view is created, because every path reads
 * the order, and refresh(0) reloads the exception counts and redraws the badge.
 */
package com.telralor.game.ui.user.order.order_exception;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.order.OnCloseListener;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.adapter.ImageGridAdapter;
import com.telralor.game.ui.external.ExternalInfoModel;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.ViewFactory;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 选择异常类型
 */
public class SellerOrderExceptionSelectFrag extends FragmentRoot {
    OrderInfo order;
    View rootView;

    /**
     * Index i in exceptionTypes, exceptionStates, iconResIds, pointHints and starHints describes
     * the same grid cell, so all five arrays must keep the same length and order. Type 9 appears
     * twice, once with state 1 and once with state 2, and the state tells the two cells apart in
     * refreshGrid and showExceptionHandler.
     */
    int[] exceptionTypes = new int[]{1, 9, 8, 9, 300};
    int[] exceptionStates = new int[]{0, 1, 0, 2, 0};
    int[] iconResIds  = new int[] {R.drawable.order_exp_account, R.drawable.order_exp_addprice, R.drawable.order_exp_maintain, R.drawable.order_exp_addprice, R.drawable.order_exp_played};
    /**
     * Cell titles used when order.gameCategory is anything but 1; starHints supplies them when it
     * is 1.
     */
    String[] pointHints = new String[] {
            "",
            "补分需要加价",
            "需要延长代练时间",
            "不符要求需加价",
            ""
    };
    String[] starHints = new String[] {
            "",
            "补星需要加价",
            "需要延长代练时间",
            "不符要求需加价",
            ""
    };

    OnCloseListener callback = null;

    public void setOrder(OrderInfo order) {
        this.order = order;
    }

    public void setCallback(OnCloseListener callback) {
        this.callback = callback;
    }

    /**
     * Inflates the layout, sets up the title, then builds the grid and badge; the order must
     * already be set because refreshGrid and updateExceptionBadge read it.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = ViewFactory.inflateLayout(inflater);

        initTitleBar();
        initBlank();

        refreshGrid();

        return this.rootView;
    }

    /**
     * Shows a new non-cancelable LoadingDialog on every call, both when the view is created and on
     * each refresh.
     */
    private void initTitleBar() {
        LoadingDialog loading = new LoadingDialog(getActivity());
        loading.show();
        loading.setCancelable(false);
        loading.setTitle("");
    }

    @Override
    public void refresh(int nCmdId) {
        // Only command id 0 triggers a reload of the counts from the server; other ids only redo
        // the title setup.
        this.initTitleBar();
        if (nCmdId == 0) {
            this.loadExceptionCount();
        }
    }

    /**
     * Writes the order's count of new exceptions into the first text view as HTML and makes that
     * view open the exception list on tap. A count of 0 or less leaves the badge part empty; a
     * count of 3 produces "3)". It runs once while the grid is built and again after
     * loadExceptionCount has updated the order.
     */
    private void updateExceptionBadge() {
        TextView tvExcpetion = ViewFactory.getTextView(rootView, 0);
        String badge = "";
        if ( order.ddExceptionNew > 0) {
            badge =  "" + order.ddExceptionNew +")";
        }
        String msg = badge + "";
        tvExcpetion.setText(Html.fromHtml(msg));
        tvExcpetion.setTextColor(getResources().getColor(R.color.lightblue));
        tvExcpetion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openExceptionList();
            }
        });
    }

    private void initBlank() {
    }

    /**
     * Builds one OrderExceptionItem per array index that survives the filters below and binds them
     * to a three-column grid. For example, with saleType 7 the type 1 cell and both type 9 cells
     * are skipped, and the type 8 title is cleared, which leaves two cells: type 8 and type 300.
     */
    private void refreshGrid() {
        ViewFactory.showPage(this.rootView, 1);
        TextView tvLabel = ViewFactory.getLabelView(this.rootView, 0);
        tvLabel.setText("");

        updateExceptionBadge();

        ArrayList<ImageGridAdapter.GridItem> items = new ArrayList<ImageGridAdapter.GridItem>();
        for (int i=0; i<exceptionTypes.length; ++i) {
            int type = exceptionTypes[i];
        	// The hint array is chosen per cell: gameCategory 1 uses starHints, any other value
        	// uses pointHints.
        	String title = order.gameCategory == 1 ? starHints[i] : pointHints[i];
        	if (type == 9) {
        		if (order.saleType == 7 || order.saleType == 8) {
        			continue;
        		}
        		// The state-2 cell appears only when roleRangeDiscount parses to a nonzero number,
        		// and its title is prefixed with the order's roleRangeName.
        		if (exceptionStates[i] == 2) {
        			if (NumberUtils.parseInt(order.roleRangeDiscount) == 0) {
        				continue;
        			}
                    title = order.gameCategory == 1 ? order.roleRangeName +  starHints[i] : order.roleRangeName +  pointHints[i];
        		}
        	} else if (type == 1) {
        		if (order.saleType == 7 || order.saleType == 8) {
        			continue;
				}
			} else if (type == 8) {
        		if (order.saleType == 7) {
        			title = "";
				} else if (order.saleType == 8) {
        			title = "";
        		}
			}

            // The type and state are copied onto the item so the click handler can dispatch from
            // the tapped item alone, without going back to the arrays.
            OrderExceptionItem item = new OrderExceptionItem();
            item.title = title;
            item.icon  = "drawable://" + iconResIds[i];
            item.type  = exceptionTypes[i];
            item.state= exceptionStates[i];
            items.add(item);
        }

        final ImageGridAdapter gridAdapter = new ImageGridAdapter(getActivity(), items, ImageView.ScaleType.CENTER_INSIDE);
        GridView gridView = ViewFactory.getGridView(this.rootView, 0);
        gridView.setAdapter(gridAdapter);
        gridAdapter.setColumns(3);
        // Looks up the tapped item by position and dispatches on its type: 1 reports a password
        // error, 8 and 9 open the form, and 300 files a login-code exception.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderExceptionItem item = (OrderExceptionItem) gridAdapter.getItemAt(position);
                if (item == null) return;

                if (item.type == 1) {
                    reportPasswordError();
                } else if (item.type == 9 || item.type == 8) {
                    openExceptionForm(item.type, item.state, item.title);
                }else if (item.type == 300) {
                    addLoginCodeException();
                }
            }
        });
    }

    /**
     * Shows loading and posts the order number to add_login_code. On failure it shows the server's
     * error message and stays on this screen; on success it shows a toast and goes back. isValid
     * reports whether this fragment is still active.
     */
    private void addLoginCodeException() {
        showLoading(true, false);
        String url = HttpRequest.baseUrl + "/order_exception/add_login_code";
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("orderno", order.orderNo);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return SellerOrderExceptionSelectFrag.this.isActive();
            }

            @Override
            public void onResult(Object userData, String strJsonData, JSONObject jsonData, boolean isSuccessed) {
                showLoading(false, false);
                if (isSuccessed == false) {
                    String msg = HttpRequest.getErrorMessage(jsonData, strJsonData, "");
                    ToastUtils.showToast(getActivity(), msg);
                    return;
                }

                String msg = "";
                ToastUtils.showToast(getActivity(), msg);

                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Opens the exception list for the same order; the badge tap handler uses it.
     */
    private void openExceptionList() {
        OrderExceptionListFrag frag = new OrderExceptionListFrag();
        frag.setOrder(order);
        FragmentNavigator.showFragment(this, frag, 0, false);
    }

    /**
     * Passes a null uiName, so the handler opened from this grid never gets a picture URI.
     */
    private void openExceptionForm(int exceptionType, int exceptionState, String title) {
        SellerOrderExceptionSelectFrag.showExceptionHandler(this, order, exceptionType, exceptionState, title, null);
    }

    /**
     * Builds the input fields the handler form needs for the chosen type. Type 9 adds one required
     * int field keyed role_range, with a hint that differs between state 2 and other states; type
     * 8 adds one required int field keyed add_time; any other type adds none. A non-empty uiName
     * is passed on as the picture URI. Because the method is static and public, the caller
     * supplies both the host fragment and the order.
     */
    public static void showExceptionHandler(FragmentRoot fragRoot, OrderInfo order
            , int exceptionType, final int exceptionState, String title, String uiName) {
        SellerOrderExceptionHandler frag = new SellerOrderExceptionHandler();
        ArrayList<ExternalInfoModel.ExternalInfoItem> externalInfos = new ArrayList<ExternalInfoModel.ExternalInfoItem>();
        if (exceptionType == 9) {
            ExternalInfoModel.ExternalInfoItem info = new ExternalInfoModel.ExternalInfoItem();
            if(exceptionState == 2){
                info.required = true;
                info.key = "role_range";
                info.label = String.format("", order.roleRangeName);
                info.type = "int";
                info.hint  = "请填写玩家当前的" + order.roleRangeName + "";
                externalInfos.add(info);
            } else {
                info.required = true;
                info.key = "role_range";
                info.label = String.format("", order.roleRangeName);
                info.type = "int";
                info.hint  = "请填写玩家需补" + order.roleRangeName + "";
                externalInfos.add(info);
            }
        } else if (exceptionType == 8) {
            ExternalInfoModel.ExternalInfoItem info2 = new ExternalInfoModel.ExternalInfoItem();
            info2.required = true;
            info2.key = "add_time";
            info2.label = "要求增加时间: ";
            info2.type = "int";
            info2.hint  = "";
            externalInfos.add(info2);

        }
        frag.setOrder(order);
        frag.setExternalInfos(externalInfos);
        frag.setExceptionInfo(exceptionType, exceptionState, title);
        if (uiName != null && uiName.length() > 0) {
            frag.setPicUri(uiName);
        }
        FragmentNavigator.showFragment(fragRoot, frag, 0, false);
    }

    /**
     * Follows the same request flow as addLoginCodeException, but against add_password_error. On
     * success the toast tells the seller that the player has been told about the wrong password,
     * and the screen closes.
     */
    void reportPasswordError() {
        showLoading(true, false);
        String url = HttpRequest.baseUrl + "/Order_exception/add_password_error";
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("orderno", order.orderNo);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return SellerOrderExceptionSelectFrag.this.isActive();
            }

            @Override
            public void onResult(Object userData, String strJsonData, JSONObject jsonData, boolean isSuccessed) {
                showLoading(false, false);
                if (isSuccessed == false) {
                    String msg = HttpRequest.getErrorMessage(jsonData, strJsonData, "");
                    ToastUtils.showToast(getActivity(), msg);
                    return;
                }

                String msg = "玩家密码错误已通知玩家，请耐心等待玩家处理";
                ToastUtils.showToast(getActivity(), msg);

                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Fetches the exception counts for the order. A failure only clears the loading state and
     * shows no toast. The order's current counts are passed as the defaults to JsonUtils.getInt,
     * and the badge is redrawn from the updated order.
     */
    private void loadExceptionCount() {
        showLoading(true, false);
        String url = HttpRequest.baseUrl + "/Order_exception/get_exception_count";
        HttpRequest request = new HttpRequest(url, -1);
        request.addParam("orderno", order.orderNo);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return SellerOrderExceptionSelectFrag.this.isActive();
            }

            @Override
            public void onResult(Object userData, String strJsonData, JSONObject jsonData, boolean isSuccessed) {
                showLoading(false, false);
                if (isSuccessed == false) {
                    return;
                }
                order.ddExceptionCnt = JsonUtils.getInt(jsonData, "dd_exception_cnt", order.ddExceptionCnt);
                order.ddExceptionNew = JsonUtils.getInt(jsonData, "dd_exception_new", order.ddExceptionNew);
                updateExceptionBadge();
            }
        });
    }

    /**
     * Grid item that carries the exception type and state the click handler dispatches on.
     */
    class OrderExceptionItem extends ImageGridAdapter.GridItem {
        public int type;
        public int state;
    }
}
