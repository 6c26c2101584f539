/*
 * Promoter home page that shows the logged-in user's avatar, nickname and promoter level, loads
 * the promotion income with a MoneyRequest, and links to income transfer, income detail, buy-code
 * settings, the register QR code and help pages. The fragment passes itself as listener to the
 * transfer page and the help web views. onClose only sets needReload, and the next refresh with
 * type 0 consumes that flag and requests the income again, so at most one reload follows each
 * close.
 */
package com.telralor.game.ui.promotioner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.esports.R;
import com.telralor.game.master.balance.MoneyRequest;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.master.order.OnCloseListener;
import com.telralor.game.master.account.UserInfo2;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.NoticePopup;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.help.HelpFragment;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.NumberUtils;
import com.telralor.game.util.ResourceUtils;

public class PromotionerPageFragment extends FragmentRoot implements OnCloseListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View rootView;
    ImageView avatarView;

    /**
     * Recreated by every loadIncome call and handed to the income transfer page along with this
     * fragment. It stays null until createContentView has run.
     */
    MoneyRequest incomeLoader = null;
    /**
     * Set by onClose and cleared by refresh(0) just before reloading, so repeated refreshes do not
     * trigger repeated requests.
     */
    boolean needReload = false;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.promotionerpage_fragment, null);

        initTitleBar();
        initAvatar();
        bindClicks();
        loadIncome();
        return this.rootView;
    }

    @Override
    public void refresh(int type) {
        // The title bar is reset on every refresh, whatever the type. Only type 0 can trigger an
        // income reload.
        initTitleBar();
        if (type == 0) {
            if (needReload) {
                needReload = false;
                this.loadIncome();
            }
        }
    }

    void initTitleBar() {
        // A fresh LoadingDialog is set up with an empty, non-cancelable title, no right button,
        // and then hidden.
        LoadingDialog dlg = new LoadingDialog(getActivity());
        dlg.setTitle("");
        dlg.setCancelable(false);
        dlg.showRightButton(false);
        dlg.hide();
    }

    private void initAvatar() {
        avatarView = (ImageView) this.rootView.findViewById(R.id.personal_login_avatar);
        // The avatar resource is looked up by name in the "drawable" type, using the user's
        // headImage value. The nickname and level texts are filled afterwards by bindUserInfo.
        avatarView.setImageResource(ResourceUtils.getResourceId(
                getActivity(),
                "drawable",
                GameApp.getLoginManager(getActivity()).getUserInfo().headImage));

        bindUserInfo();
    }

    private void bindClicks() {
        this.rootView.findViewById(R.id.back_btn_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        this.rootView.findViewById(R.id.promotion_income_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openIncomeTransfer();
            }
        });

        this.rootView.findViewById(R.id.promotion_income_detail_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openIncomeDetail();
            }
        });

        this.rootView.findViewById(R.id.qrcode_buy_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBuySetting();
            }
        });

        this.rootView.findViewById(R.id.qrcode_register_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQRCodeRegister();
            }
        });

        this.rootView.findViewById(R.id.help_tg_linearlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These web pages receive this fragment as well, so closing them also marks the
                // income for reload.
                AppUtils.openWebViewFromActivity(getActivity(), PromotionerPageFragment.this, "http://www.promo-host.example/res/tg", "");
            }
        });

        this.rootView.findViewById(R.id.help_wb_tg_linearlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openWebViewFromActivity(getActivity(), PromotionerPageFragment.this, "http://www.promo-host.example/res/wb_tg", "");
            }
        });

        this.rootView.findViewById(R.id.help_linearlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHelp();
            }
        });

        this.rootView.findViewById(R.id.promotion_income_hint_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup explains that the displayed income has already had the amounts
                // transferred to the balance subtracted.
                NoticePopup.show(getActivity(), rootView, "说明",
                        "此处显示的收入已减去了转账到余额的金额", "");
            }
        });
    }

    private void openHelp() {
        HelpFragment fragment = new HelpFragment();
        fragment.setSource(3, "");
        fragment.setTitle("推广员帮助");
        FragmentNavigator.showFragment(this, fragment, 0, false);
    }

    private void openIncomeTransfer() {
        PromotionIncomeTransferFgt fgt = new PromotionIncomeTransferFgt();
        // The transfer page gets this fragment and the loader holding the most recently requested
        // income.
        fgt.setAccountInfo(this, this.incomeLoader);
        FragmentNavigator.showFragment(this, fgt, 0, false);
    }

    private void openIncomeDetail() {
        PromotionIncomeDetailFgt fgt = new PromotionIncomeDetailFgt();
        FragmentNavigator.showFragment(this, fgt, 0, false);
    }

    private void openBuySetting() {
        PromotionBuySettingFrag fgt = new PromotionBuySettingFrag();
        FragmentNavigator.showFragment(this, fgt, 0, false);
    }

    private void openQRCodeRegister() {
        // The register code's promotion id is the phone field of the logged-in user's info.
        String tuiguangId = GameApp.getLoginManager(null).getUserInfo().phone;
        PromotionQRCodeCreatorFrag fgt = new PromotionQRCodeCreatorFrag();
        fgt.setPromotionParams(PromotionQRCodeCreatorFrag.TYPE_REGISTER, tuiguangId);

        FragmentNavigator.showFragment(this, fgt, 0, false);
    }

    private void bindUserInfo() {
        TextView nicknameView = (TextView) this.rootView.findViewById(R.id.personal_nickname);
        UserInfo2 userInfo = GameApp.getLoginManager(getActivity()).getUserInfo();

        String roleId = userInfo.getRoleId();
        // An empty role id shows a prompt to complete the profile. Otherwise the role id itself
        // serves as the displayed nickname.
        if (roleId.isEmpty()) {
            nicknameView.setText("亲完善个人信息");
        } else {
            nicknameView.setText(roleId);
        }

        TextView promotionerTypeName = (TextView)this.rootView.findViewById(R.id.promotioner_type_name);
        // Level 2 is labelled as an internet-café promoter, and every other level as a normal
        // promoter.
        if (userInfo.level == 2) {
            promotionerTypeName.setText("网吧推广员");
        } else {
            promotionerTypeName.setText("普通推广员");

        }
    }

    // 请求推广员收入
    private void loadIncome() {
        incomeLoader = new MoneyRequest();
        // The loading indicator is shown before the request starts and hidden in onItem for both
        // success and failure.
        showLoading(true, false);
        incomeLoader.setCallback(new ItemCallback() {
            @Override
            public boolean isValid() {
                // Ties the callback's validity to whether this fragment is still active.
                return isActive();
            }

            @Override
            public void onItem(Object obj, String msg, boolean success) {
                showLoading(false, false);

                final String TG_INCOME = "tg_income";
                MoneyRequest.MoneyInfo mi = incomeLoader.getInfo();
                // A null info or a missing "tg_income" key both fall back to an empty string. The
                // value is then formatted as a price and suffixed with the yuan sign.
                String balance = mi == null ? "" : mi.getOrDefault(TG_INCOME, "");
                TextView tv = (TextView) rootView.findViewById(R.id.promotion_income_tv);
                tv.setText(NumberUtils.formatPriceString(balance, false) + "元");
            }
        });
        incomeLoader.execute();
    }

    /**
     * Only flags the reload. The request itself happens later in refresh(0), when this page is
     * shown again.
     */
    @Override
    public void onClose(Class<?> clazz) {
        // 返回本页时重新加载收入
        this.needReload = true;
    }
}
