/*
 * Shows a form for creating a boosting order: it is prefilled from the order data passed to
 * setOrderData and the cached QQ and requirement text, then takes the game account, password, role
 * name, contact details and price. When the release button is tapped, validateInput checks the
 * fields, and submitOrder encrypts the account, password, phone and QQ with StringCrypto and posts
 * everything to the create_order endpoint as one JSON parameter. On success it caches the QQ and
 * requirement text and hands the returned order number and title to openOrderPage, which opens the
 * payment screen. setOrderData must run before the view is created, because view setup reads its
 * fields.
 */
package com.telralor.game.ui.release;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.AppCache;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.util.StringCrypto;
import com.telralor.game.esports.R;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.bean.PDInfoData;
import com.telralor.game.ui.component.CommonDialog;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import org.json.JSONObject;

/**
 * 用于填写详细订单信息的fragment
 */

public class ReleaseSelectDDGamesFragment extends FragmentRoot implements View.OnClickListener {
    private View rootView;
    /**
     * Set only through setOrderData. Its title, finish time and both deposit values are shown in
     * the form and also sent unchanged in the order, so it must be non-null by the time
     * submitOrder runs.
     */
    private PDInfoData.PdInfoBean pdInfo;
    private EditText accountInput,passwordInput,roleNameInput,phoneInput, qqInput,requireInput,priceInput;
    /**
     * Also set only by setOrderData. gameName is sent as the game field and matchId as matchs.
     */
    private String gameCode,matchId,gameName;


    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_release_select_ddgames, container, false);
        // showLoading reads gameCode and initViews reads pdInfo at this point, so values given to
        // setOrderData after view creation never reach the form.
        showLoading();
        initViews();
        return rootView;
    }

    private void initViews(){
        TextView releaseOrder = (TextView) rootView.findViewById(R.id.tv_releaseOrder);
        releaseOrder.setOnClickListener(this);
        TextView regionOrSever = (TextView) rootView.findViewById(R.id.tv_regionServer);
        TextView title = (TextView) rootView.findViewById(R.id.tv_title);
        priceInput = (EditText) rootView.findViewById(R.id.et_price);
        EditText finishTime = (EditText) rootView.findViewById(R.id.et_finishTime);
        EditText safeDepositPercent = (EditText) rootView.findViewById(R.id.et_safeDeposit);
        EditText completeDepositPercent = (EditText) rootView.findViewById(R.id.et_completDeposit);

        phoneInput = (EditText) rootView.findViewById(R.id.et_phone);
        qqInput = (EditText) rootView.findViewById(R.id.et_qq);

        accountInput = (EditText) rootView.findViewById(R.id.et_account);
        passwordInput = (EditText) rootView.findViewById(R.id.et_password);
        roleNameInput = (EditText) rootView.findViewById(R.id.et_roleName);
        requireInput = (EditText) rootView.findViewById(R.id.et_require);
        //根据本地缓存动态设置qq和代练要求
        String qq = AppCache.get("qq");
        String require = AppCache.get("require");
        // The cached values are written by a successful submit, so a new form starts with the last
        // QQ and requirement text that were sent. Empty or missing entries leave the fields as
        // laid out.
        if(!TextUtils.isEmpty(qq)){
            qqInput.setText(qq);
        }
        if(!TextUtils.isEmpty(require)){
            requireInput.setText(require);
        }
        EditText verifyPhone = (EditText) rootView.findViewById(R.id.tv_verifyPhone);
        ImageView iv_markDesposit = (ImageView) rootView.findViewById(R.id.iv_markDepositInfo);
        ImageView iv_markComplete = (ImageView) rootView.findViewById(R.id.iv_markCompleteInfo);
        //监听
        iv_markDesposit.setOnClickListener(this);
        iv_markComplete.setOnClickListener(this);

        if(pdInfo != null){
            // Shows whichever of region or server is present, or both joined by a slash. For
            // example, region A with an empty server shows A, and region A with server B shows
            // A/B.
            if(TextUtils.isEmpty(pdInfo.getRegion())){
                regionOrSever.setText(pdInfo.getServer());
            }else if(TextUtils.isEmpty(pdInfo.getServer())){
                regionOrSever.setText(pdInfo.getRegion());
            }else if(TextUtils.isEmpty(pdInfo.getRegion()) && TextUtils.isEmpty(pdInfo.getServer())){
                regionOrSever.setText("");
            }else {
                regionOrSever.setText(pdInfo.getRegion()+"/"+pdInfo.getServer());
            }
            title.setText(pdInfo.getTitle());
            // The price is only prefilled here. Submit reads whatever is in priceInput, so the
            // user can change the amount that is sent and paid.
            priceInput.setText(pdInfo.getPrice());
            finishTime.setText(pdInfo.getFinish());
            safeDepositPercent.setText(pdInfo.getDeposit_ddsafe());
            completeDepositPercent.setText(pdInfo.getDeposit_complete());
            phoneInput.setText(pdInfo.getSms_phone());
            // verifyPhone is filled for display and never read back; the submit path reads only
            // phoneInput.
            verifyPhone.setText(pdInfo.getSms_phone());
        }
    }

    /**
     * Opens a LoadingDialog titled with gameCode and hides its right button. A null gameCode
     * appears as the text null through the string concatenation. The two-argument showLoading used
     * around the network request is a different overload.
     */
    private void showLoading() {
        LoadingDialog dig = new LoadingDialog(getActivity());
        dig.setTitle(gameCode+ "");
        dig.show();
        dig.showRightButton(false);
    }

    /**
     * Stores the order template and identifiers that initViews, showLoading and submitOrder read
     * later. Call it before the fragment's view is created.
     */
    public void setOrderData(PDInfoData.PdInfoBean pdInfo,String gameCode,String matchId,String gameName){
        this.pdInfo=pdInfo;
        this.gameCode=gameCode;
        this.matchId=matchId;
        this.gameName = gameName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_releaseOrder:
                // The fields are read before validation, and validateInput rereads them itself.
                // Newlines are stripped from the requirement, so the stripped text is what gets
                // sent and later cached.
                float price = NumberUtils.parseFloat(priceInput.getText().toString().trim());
                String accountNo = accountInput.getText().toString().trim();
                String pwd = passwordInput.getText().toString().trim();
                String role = roleNameInput.getText().toString().trim();
                final String qq=qqInput.getText().toString().trim();
                final String phone=phoneInput.getText().toString().trim();
                final String require = requireInput.getText().toString().trim().replace("\n","");
                if(!validateInput())return;
                // Runs only after every check in validateInput has passed; the first failing check
                // has already shown its own toast.
                submitOrder(accountNo,pwd,role,qq,phone,require,price);
                break;
            case R.id.iv_markDepositInfo:
                showConfirmDialog();
                break;
            case R.id.iv_markCompleteInfo:
                showCompleteDialog();
                break;
        }
    }

    /**
     * Builds the order from pdInfo's fixed fields plus the user's input. The account, password,
     * phone and QQ are encrypted before being added, while the role name, requirement and
     * verify_phone go as entered. Nothing is sent if validation failed, because onClick returns
     * first.
     */
    private void submitOrder(String accountNo, String pwd,
                             String role, final String qq, final String phone, final String require, final float price){
        //加密
        String encrypt_qq = StringCrypto.encrypt(qq);
        String encrypt_phone = StringCrypto.encrypt(phone);
        String encrypt_accountNo = StringCrypto.encrypt(accountNo);
        String encrypt_pwd = StringCrypto.encrypt(pwd);

        // The callback turns the indicator off as its first step, on both the success and the
        // failure path.
        showLoading(true, false);
        String url =  HttpRequest.baseUrl + "/paodan/order/create_order";
        HttpRequest requestGetData = new HttpRequest(url, 1);
        NamePairsList params = new NamePairsList();
        params.addPair("title",pdInfo.getTitle());
        // The entered float is formatted back to a price string, so the sent buy_price can differ
        // in form from the typed text.
        params.addPair("buy_price",NumberUtils.formatPriceString(price, false));
        params.addPair("finish",pdInfo.getFinish());
        params.addPair("deposit_ddsafe",pdInfo.getDeposit_ddsafe());
        params.addPair("deposit_complete",pdInfo.getDeposit_complete());
        params.addPair("game_account",encrypt_accountNo);
        params.addPair("game_password",encrypt_pwd);
        params.addPair("game",gameName);
        params.addPair("buyer_role",role);
        params.addPair("verify_phone",phone);
        params.addPair("require",require);
        params.addPair("phone", encrypt_phone);
        params.addPair("qq",encrypt_qq);
        params.addPair("matchs",matchId);
        // All pairs travel in one form parameter, jsondata, holding JSON text built from the pair
        // list.
        requestGetData.addParam("jsondata", JsonUtils.toJson2(params));

        requestGetData.executeWithCallback(new HttpRequest.HttpCallback() {

            @Override
            public void onResult(Object result, String errorTip, JSONObject jsonResult, boolean isSuccess) {
                showLoading(false, false);

                if (isSuccess) {
                    if (jsonResult != null) {
                        // The cache is updated only on success with a non-null body, so a failed
                        // submit keeps the previous QQ and requirement for the next form.
                        AppCache.put("qq", "" + qq, -1);
                        AppCache.put("require", "" + require, -1);
                        String orderNo = JsonUtils.getString(jsonResult, "orderno");
                        String title = JsonUtils.getString(jsonResult, "title");
                        JsonUtils.getString(jsonResult, "qty");
                        // The order number and title come from the server response, but the amount
                        // is the locally entered price, not a value returned by the server.
                        ReleaseSelectDDGamesFragment.this.openOrderPage(orderNo, price, title);
                    }
                }
                else {
                    // The message is taken from the response JSON, falling back to errorTip and
                    // then to an empty string.
                    String msg = HttpRequest.getErrorMessage(jsonResult, errorTip, "");
                    ToastUtils.showToast(ReleaseSelectDDGamesFragment.this.getContext(),msg);
                }
            }

            @Override
            public boolean isValid() {
                // Reports the fragment's isActive() state to the request helper.
                return ReleaseSelectDDGamesFragment.this.isActive();
            }
        });
    }

    /**
     * Checks price, account, password and role name in that order and stops at the first failure
     * with its own toast. QQ, phone and requirement are not checked.
     */
    private boolean validateInput(){
        String price = priceInput.getText().toString().trim();
        String accountNo = accountInput.getText().toString().trim();
        String pwd = passwordInput.getText().toString().trim();
        String role = roleNameInput.getText().toString().trim();

        float p = NumberUtils.parseFloat(price);
        // An empty price or a parsed value below zero is rejected. A price of exactly 0 passes.
        if(price.length() == 0 || p < 0) {
            ToastUtils.showToast(ReleaseSelectDDGamesFragment.this.getContext(), "请修改正确的价格");
            return false;
        }
        if(accountNo.length() == 0){
            ToastUtils.showToast(getContext(), "请输入游戏账号");
            return false;
        }
        if(pwd.length() == 0){
            ToastUtils.showToast(getContext(), "请输入游戏密码");
            return  false;
        }
        if(role.length() == 0){
            ToastUtils.showToast(getContext(), "请输入角色名");
            return false;
        }
        return true;
    }

    @Override
    public void refresh(int reqType) {

    }

    /**
     * Shows the deposit explanation dialog. Outside touches are ignored and the back key is
     * swallowed, so only the confirm text closes it.
     */
    private void showConfirmDialog() {
        View convertView = View.inflate(getContext(), R.layout.dialog_two_btn, null);
        final CommonDialog dialog = new CommonDialog(getContext(), 0,0, convertView,
                R.style.RoundCornerDialog);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(backKeyListener);

        TextView tv_confirm = (TextView) convertView.findViewById(R.id.tv_logout_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    private void showCompleteDialog() {
        View convertView = View.inflate(getContext(), R.layout.dialog_two_btn_complete, null);
        final CommonDialog dialog = new CommonDialog(getContext(), 0,0, convertView,
                R.style.RoundCornerDialog);
        dialog.show();
        // Unlike the deposit dialog, this one can also be closed by touching outside it; back is
        // still swallowed.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(backKeyListener);

        TextView tv_confirm = (TextView) convertView.findViewById(R.id.tv_logout_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Passes the server order number and title, the default role and the entered price to the
     * payment opener, with this fragment as the second argument.
     */
    private void openOrderPage(String orderNo, float price, String title) {
        PayConstants pm = new PayConstants();
        pm.orderNo = orderNo;
        pm.role = PayConstants.defaultRole;
        pm.amount = price;
        pm.title = title;
        AppUtils.openPayGoods(this.getActivity(), this, pm, null, true);
    }

    DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returns true for the back key whenever the repeat count is 0, which covers both the
            // down and up events of a single press, so back never closes a dialog using this
            // listener. Auto-repeat back events and all other keys fall through to default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pairing of request code 260 with RESULT_OK finishes the host activity; any
        // other result leaves the form open.
        if(requestCode==260&&resultCode==Activity.RESULT_OK){
            getActivity().finish();
        }
    }
}
