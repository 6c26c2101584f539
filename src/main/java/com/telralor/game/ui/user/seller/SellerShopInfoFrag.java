/*
 * Edits the seller's shop name and description, either to apply as a seller or to edit an existing
 * shop. The mode is fixed when the view is created, from the logged-in user's isMallSeller flag,
 * and it decides the dialog title and what the OK button does. A counter under the description
 * shows how many of 600 characters remain. In apply mode, valid input is placed in an ItemInfo and
 * handed to PersonalWithdrawInfoEditFgt.
 */
package com.telralor.game.ui.user.seller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.PersonalWithdrawInfoEditFgt;
import com.telralor.game.util.FragmentNavigator;

public class SellerShopInfoFrag extends FragmentRoot {
    /**
     * Apply is the default; createContentView switches to edit for users who are already mall
     * sellers.
     */
    private static final int MODE_APPLY = 0;
    private static final int MODE_EDIT = 1;

    View rootView;

    EditDelCtrl contentInput;
    TextView hintView;

    /**
     * The hint view's text from the layout, used as a format template that receives the remaining
     * character count.
     */
    String hintTemplate;
    int mode = MODE_APPLY;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.edit_seller_shop_info, null);

        // The mode must be set before updateTitle and initViews, since both read it.
        mode = GameApp.getLoginManager(null).getUserInfo().isMallSeller ? MODE_EDIT : MODE_APPLY;

        updateTitle();

        initViews();

        bindListeners();

        return rootView;
    }

    /**
     * Creates a non-cancelable LoadingDialog titled for the current mode and shows it.
     */
    private void updateTitle() {
        LoadingDialog dlg = new LoadingDialog(this.getActivity());
        if(mode == MODE_APPLY) {
            dlg.setTitle("开通卖家申请");
        } else {
            dlg.setTitle("编辑我的商铺");
        }
        dlg.show();

        dlg.setCancelable(false);
    }

    @Override
    public void refresh(int flag) {
        updateTitle();
    }

    private void initViews() {
        contentInput = (EditDelCtrl) rootView.findViewById(R.id.product_content);

        hintView = (TextView) rootView.findViewById(R.id.product_content_hints);
        hintTemplate = hintView.getText().toString();
        // Starting at 0 typed characters shows the full 600.
        this.updateHintCount(0);

        Button btnOk = (Button) rootView.findViewById(R.id.btn_ok);
        if (mode == MODE_APPLY) {
            btnOk.setText("");
        } else {
            btnOk.setText("");
        }
    }

    private void bindListeners() {
        // Each edit recomputes the remaining count from the current text length.
        contentInput.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.toString().length();
                updateHintCount(len);
            }
        });

        Button btnOk = (Button) rootView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply mode validates and moves on to the next screen; edit mode calls
                // onEditSubmit.
                if (mode == MODE_APPLY) {
                    validateAndSave();
                } else {
                    onEditSubmit();
                }
            }
        });
    }

    private void updateHintCount(int len) {
        // The count is clamped at zero, so 650 typed characters shows 0 rather than -50.
        int leftCount = 600 - len;
        if (leftCount < 0) {
            leftCount = 0;
        }
        String hintString = String.format(hintTemplate, leftCount);
        hintView.setText(hintString);
    }

    /**
     * Name and description are checked in that order and the first failure stops with a toast; the
     * limits are at least 3 and at least 10 characters.
     */
    private void validateAndSave() {
        ItemInfo info = new ItemInfo();

        EditDelCtrl editCtrl = (EditDelCtrl) rootView.findViewById(R.id.shop_name);
        info.title = editCtrl.getText().toString();
        if (info.title.length() < 3) {
            ToastUtils.showToast(this.getActivity(), "商铺名称不能小于3个字符");
            return;
        }

        editCtrl = (EditDelCtrl) rootView.findViewById(R.id.product_content);
        info.value = editCtrl.getText().toString();
        if (info.value.length() < 10) {
            ToastUtils.showToast(this.getActivity(), "商铺简介不能少于10个字符");
            return;
        }

        // The collected ItemInfo is passed on with the flag true, and this screen hands over to
        // that fragment.
        PersonalWithdrawInfoEditFgt fgt = new PersonalWithdrawInfoEditFgt();
        fgt.setItemInfo(info, true);
        FragmentNavigator.showFragment(SellerShopInfoFrag.this, fgt, 0, false);
    }

    private void onEditSubmit() {
    }
}
