/*
 * Lets a worker pick one screenshot and upload it as the first picture of an order. setOrderArgs
 * must run before the view is created, since createContentView reads the order's title. The pick
 * button opens PictureSelectFragment for one picture; onActivityResult stores the returned path
 * and previews it. Submit uploads that file with the order number and state label. On success,
 * confirmState is set to 0, the order list is asked to refresh on resume, and the page closes by a
 * back press.
 */
package com.telralor.game.ui.user.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.ImageLoader2;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.FileUploader;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.snapshot.PictureSelectFragment;
import com.telralor.game.util.FragmentNavigator;

/**
 * 接单后的第一步: 上传代练首图 (代练开始时的游戏截图), 上传后才能进行后面的代练步骤
 */
public class WorkerPreDDFragment extends FragmentRoot {
    View rootView;
    SellerOrderListFgt orderList;
    OrderInfo order;
    /**
     * Stays null until a picture is picked; submitFirstPicture refuses to upload while it is null.
     */
    String picPath;

    public void setOrderArgs(SellerOrderListFgt orderList, int role, OrderInfo order) {
        this.orderList = orderList;
        this.order = order;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.worker_pre_dd, container, false);
        setupTitleBar();

        ((TextView) rootView.findViewById(R.id.pre_dd_title)).setText(order.title);
        rootView.findViewById(R.id.pre_dd_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
                // Limits the picker to one picture, matching the use of only the first returned
                // path.
                intent.putExtra(PictureSelectFragment.SELECT_PIC_LIMIT_KEY, 1);
                startActivityForResult(intent, PictureSelectFragment.REQUEST_PICK);
            }
        });
        rootView.findViewById(R.id.pre_dd_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFirstPicture();
            }
        });
        return rootView;
    }

    void setupTitleBar() {
        LoadingDialog titleBar = new LoadingDialog(getActivity());
        titleBar.show();
        titleBar.setTitle("上传代练首图");
        titleBar.setCancelable(true);
        titleBar.showRightButton(false);
    }

    @Override
    public void refresh(int mode) {
        setupTitleBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PictureSelectFragment.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            // Paths come back as one string joined by semicolons; "a.jpg;b.jpg" would keep a.jpg.
            // A later pick replaces the earlier one.
            String[] paths = data.getStringExtra(PictureSelectFragment.SELECT_PIC_KEY).split(";");
            picPath = paths[0];
            ImageLoader2.displayImage(picPath, (ImageView) rootView.findViewById(R.id.pre_dd_pic), false);
        }
    }

    void submitFirstPicture() {
        if (picPath == null) {
            ToastUtils.showToast(getActivity(), "请先选择代练首图");
            return;
        }
        showLoading(true, false);
        FileUploader uploader = new FileUploader();
        uploader.setUploadUrl(HttpRequest.baseUrl + "/state/update_dd_state");
        uploader.setCheckLogin(true);
        // setMaxSize receives 800 * 1024 = 819200.
        uploader.setMaxSize(800 * 1024);
        uploader.addParam("orderno", order.orderNo);
        uploader.addParam("dd_state", "代练首图");
        uploader.addFile(picPath);
        uploader.startWithCallback(new FileUploader.UploadCallback() {
            @Override
            public boolean isActive() {
                // The qualified call reaches the fragment's isActive; an unqualified one would
                // call this same callback method and recurse.
                return WorkerPreDDFragment.this.isActive();
            }

            @Override
            public void onResult(Object sender, boolean success, String result) {
                showLoading(false, false);
                if (!success) {
                    // On failure the server result is turned into a message and the page stays
                    // open, so the user can submit again.
                    ToastUtils.showToast(getActivity(), HttpRequest.getErrorMessage(null, result, ""));
                    return;
                }
                ToastUtils.showToast(getActivity(), "代练首图已上传");
                // order is the object passed in through setOrderArgs, so this change is seen by
                // whoever holds that same reference.
                order.confirmState = 0;
                orderList.refreshOnResume(true);
                // Closing goes through onBackPressed, so the activity's normal back handling
                // decides which screen returns.
                getActivity().onBackPressed();
            }
        });
    }
}
