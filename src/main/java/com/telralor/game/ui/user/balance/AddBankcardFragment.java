/*
 * Collects a new bank card's details and posts them to the server's add_user_bank endpoint.
 * Tapping the bank row opens AllbanksFragment with this fragment as its parent; the list hands the
 * picked BankCard back through setSelectedBank, and refresh(0) then copies its name to the label
 * and its id into bankId. The add button runs validateInput, then submitBankcard, which goes back
 * on success or toasts the server's error message. bankId is the shared state: it stays null until
 * a bank has been filled in, and submission is refused while it is null.
 */
package com.telralor.game.ui.user.balance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.account.BankCardList.BankCard;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.FragmentNavigator;

import org.json.JSONObject;

public class AddBankcardFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Shows the chosen bank's name; only fillBankInfo writes it.
     */
    public TextView bankNameText;

    private View rootView;
    private EditText nameEdit, cardNumberEdit, addressEdit;
    private Button addButton;
    private LinearLayout bankKindsLayout;
    private EditText provinceEdit, cityEdit;

    private AllbanksFragment bankListFragment;
    /**
     * Decimal string of the chosen bank's id, sent as bank_id; null until fillBankInfo receives a
     * non-null bank.
     */
    public String bankId;
    /**
     * Set by AllbanksFragment when a row is tapped; read only when refresh is called with version
     * 0.
     */
    BankCard selectedBank = null;

    void setSelectedBank(BankCard bankcard) {
        this.selectedBank = bankcard;
    }

    @Override
    protected View createContentView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout is inflated once and reused if the content view is created again, but
        // initViews still runs each time so the fields and listeners are bound to that same view
        // tree.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.add_bankcard, null);
        }
        initViews(this.rootView);
        this.showWaitDialog();
        return this.rootView;
    }

    // 将输入的银行卡信息提交到服务器
    private void submitBankcard(String real_name, final String card_no, String address, String sheng, String xian) {
        // bank_id is taken from the field rather than a parameter, so callers must make sure a
        // bank was chosen first; onClick does this through validateInput.
        String url = String.format("%s/bank/add_user_bank", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 1);
        req.addParam("bank_id", this.bankId);
        req.addParam("real_name", real_name);
        req.addParam("card_no", card_no);
        req.addParam("address", address);
        req.addParam("sheng", sheng);
        req.addParam("xian", xian);
        req.executeWithCallback(new HttpRequest.HttpCallback() {

            @Override
            public void onResult(Object obj, String html, JSONObject data, boolean success) {
                // Success leaves the form through the activity's back handling; failure shows
                // whatever message getErrorMessage pulls from data or html, with an empty default.
                if (success) {

                    getActivity().onBackPressed();

                } else {
                    String msg = HttpRequest.getErrorMessage(data, html, "");
                    ToastUtils.showToast(getActivity(), msg);
                }
            }

            @Override
            public boolean isValid() {
                // Reports whether this fragment is still active, so the request can tell if the
                // fragment is still there for the result.
                return AddBankcardFragment.this.isActive();
            }
        });
    }

    private void initViews(final View view) {
        this.bankNameText = (TextView) view.findViewById(R.id.tv_addbank_showbank);
        this.nameEdit = (EditText) view.findViewById(R.id.edit_addbank_name);
        this.cardNumberEdit = (EditText) view.findViewById(R.id.edit_addbank_cardword);
        this.addressEdit = (EditText) view.findViewById(R.id.edit_addbank_address);
        this.addButton = (Button) view.findViewById(R.id.btn_addbank_tianjia);
        this.addButton.setOnClickListener(this);
        this.bankKindsLayout = (LinearLayout) view.findViewById(R.id.linear_addbankcard_bankkinds);
        this.bankKindsLayout.setOnClickListener(this);
        this.provinceEdit = (EditText) view.findViewById(R.id.edit_addbank_sheng);
        this.cityEdit = (EditText) view.findViewById(R.id.edit_addbank_xian);
    }

    private void showWaitDialog() {
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setTitle("");
        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: name,
     * chosen bank, card number, sheng, then address. Only an empty length fails, so text of spaces
     * passes, and the xian field is never checked and may be empty.
     */
    private boolean validateInput() {
        String name = this.nameEdit.getText().toString();
        String cardNo = this.cardNumberEdit.getText().toString();
        String address = this.addressEdit.getText().toString();
        String sheng = this.provinceEdit.getText().toString();

        if (0 == name.length()) {
            ToastUtils.showToast(AddBankcardFragment.this.getContext(),
                    "");
            return false;
        }

        if (this.bankId == null) {
            ToastUtils.showToast(getContext(), "请选择开户银行！");
            return false;
        }

        if (0 == cardNo.length()) {
            ToastUtils.showToast(AddBankcardFragment.this.getContext(),"请输入银行卡号！");
            return false;
        }

        if (0 == sheng.length()) {
            ToastUtils.showToast(AddBankcardFragment.this.getContext(),"");
            return false;
        }

        if (0 == address.length()) {
            ToastUtils.showToast(AddBankcardFragment.this.getContext(),"请填写开户地址！");
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // A new list fragment is built on each tap and given this fragment as its parent so it
            // can return the picked bank.
            case R.id.linear_addbankcard_bankkinds:  //点击进入列表

                this.bankListFragment = new AllbanksFragment();
                this.bankListFragment.setAddBankcardFragment(this);
                FragmentNavigator.showFragment(this, this.bankListFragment, 0, false);
                break;

            case R.id.btn_addbank_tianjia:
                if (!this.validateInput()) {
                    return;
                } else {
                    // The fields are read again here; they hold the same text validateInput just
                    // checked.
                    this.submitBankcard(
                            this.nameEdit.getText().toString(),
                            this.cardNumberEdit.getText().toString(),
                            this.addressEdit.getText().toString(),
                            this.provinceEdit.getText().toString(),
                            this.cityEdit.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh(int version) {
        this.showWaitDialog();
        // Only version 0 copies the picked bank into the form; any other version just shows the
        // dialog.
        if (version == 0) {
            this.fillBankInfo(this.selectedBank);
        }
    }

    private void fillBankInfo(BankCard info) {
        if (info != null) {
            String show = info.bankName;
            int bankId = info.bankId;
            String cardnum = info.cardNo;

            this.bankNameText.setText(show);
            // The int id becomes its decimal text, so a bank with id 3 gives bankId "3".
            this.bankId = bankId + "";
        }
    }
}
