/*
 * Daily sign-in screen: it shows the user's sign credit, the number of consecutive sign days and
 * progress toward a claim, and lets the user sign for today. createContentView looks up the views,
 * attaches listeners, then asks the shared SignManager for the current state. Sign requests and
 * state requests both report back through one cached SignCallback, which hides the loading
 * indicator and redraws through refreshUi. When no user is logged in, the daily state is reset and
 * no request is sent.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.account.SignManager;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.AppUtils;

public class UserSignFgt extends FragmentRoot {

    View rootView;

    TextView creditText;
    TextView claimProgressText;
    TextView persistDaysText;
    Button signButton;
    View progressLayout;
    ImageView progressImage;

    SignManager signManager;
    SignManager.SignCallback callback;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.user_sign_frag, container, false);

        setupTitleBar();

        // bindViews must run before bindListeners and loadSignState, because both use the view
        // fields it fills.
        bindViews();
        bindListeners();
        loadSignState();

        return this.rootView;
    }

    void setupTitleBar() {
        // Builds a new LoadingDialog with an empty title that the user cannot dismiss; refresh
        // runs this again.
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setTitle("");
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    @Override
    public void refresh(int seq) {
        setupTitleBar();
    }

    void bindViews() {
        creditText = (TextView)rootView.findViewById(R.id.user_credit);
        claimProgressText = (TextView)rootView.findViewById(R.id.claim_progress);
        persistDaysText = (TextView)rootView.findViewById(R.id.persist_days_info);
        signButton = (Button)rootView.findViewById(R.id.sign_today_btn);
        progressLayout = rootView.findViewById(R.id.sign_progress_ll);
        progressImage = (ImageView)rootView.findViewById(R.id.sign_progress);
    }

    private void bindListeners() {
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSign();
            }
        });

        rootView.findViewById(R.id.sign_credit_instruction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openWebViewFromActivity(getActivity(), UserSignFgt.this, HttpRequest.webBaseUrl + "/app_html/sign_points.html", "");
            }
        });
    }

    private void loadSignState() {
        // The SignManager is fetched once here. doSign uses it without a null check and relies on
        // this having run in createContentView.
        if (this.signManager == null) {
            this.signManager = SignManager.getInstance();
        }

        if (GameApp.getLoginManager(getActivity()).isLoggedIn()) {
            showLoading(true,false);

            this.signManager.requestSignInfo(getCallback());
        } else {
            this.signManager.resetDaily();

            creditText.setText("未登录");
        }
    }

    private void doSign() {
        // The local signed-today flag stops a repeat tap before any server request.
        if (this.signManager.isSignedToday()) {
            ToastUtils.showToast(getActivity(), "您今天已签过到了!");
            return;
        }
        showLoading(true, false);
        this.signManager.requestSign(getCallback());
    }

    SignManager.SignCallback getCallback() {
        if (this.callback == null ) {
            // One callback instance is reused for every request, and isAlive reports whether this
            // fragment is still active.
            this.callback = new SignManager.SignCallback() {
                @Override
                public boolean isAlive() {
                    return isActive();
                }

                @Override
                public void onSignResult(boolean success) {
                    showLoading(false, false);
                    // The toast depends on the manager's signed-today state after the request, not
                    // on the success flag, and the screen is refreshed either way.
                    if (signManager.isSignedToday()) {
                        String message = String.format("签到成功，您已持续签到%d天!", signManager.getPersistDays());
                        ToastUtils.showToast(getActivity(), message);
                    }

                    refreshUi();
                }

                @Override
                public void onSignInfoResult(boolean success) {
                    showLoading(false, false);
                    refreshUi();
                }
            };
        }

        return this.callback;
    }

    private void refreshUi() {
        creditText.setText(signManager.getSignCredit());

        // The bar width is measured in pixels from the container, which reads 0 if the layout has
        // not been measured yet.
        int nMaxProgressWidth = progressLayout.getWidth();
        int nMaxProgressDays = signManager.getClaimNeedDays();
        int nPersistDays = signManager.getPersistDays();
        int nProgress = 0;
        int nDays = 0;
        persistDaysText.setText(String.format("您已连续签到%d天",nPersistDays));
        // Example: 3 of 7 needed days with a 210 px container gives 42% and a 90 px bar. 10 days
        // gives 142%, clamped to 100%, and 300 px, clamped to 210. A width of 0 is raised to 1, so
        // any streak shows a sliver.
        if (nMaxProgressDays > 0 && nPersistDays != 0) {
            nProgress = nPersistDays*100/nMaxProgressDays;
            if (nProgress > 100) {
                nProgress = 100;
            }
            nDays = nPersistDays*nMaxProgressWidth/nMaxProgressDays;
            if(nDays == 0)
            {
                nDays = 1;
            }
            if (nDays > nMaxProgressWidth) {
                nDays = nMaxProgressWidth;
            }
        }
        // When the needed day count is 0 or less, the percentage text keeps its previous value
        // while the bar width drops to 0.
        if (nMaxProgressDays > 0) {
            claimProgressText.setText(Integer.toString(nProgress)+"%");
        }

        ViewGroup.LayoutParams params = progressImage.getLayoutParams();
        params.width = nDays;
        progressImage.setLayoutParams(params);
        progressImage.setVisibility(View.VISIBLE);

    }
}
