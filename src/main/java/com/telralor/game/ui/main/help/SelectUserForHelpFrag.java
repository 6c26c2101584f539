/*
 * Shows four help categories and, on a tap, opens a HelpFragment of the matching type, titled with
 * the tapped view's text. The fragment is the click listener for all four views. On refresh the
 * title bar is set again with the back area visible and the right button hidden.
 */
package com.telralor.game.ui.main.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.FragmentNavigator;

/**
 * 帮助中心: 按用户身份选择帮助 (常见问题/商户/打手/推广), 打开对应的帮助列表
 */
public class SelectUserForHelpFrag extends FragmentRoot implements View.OnClickListener {

    View rootView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.select_user_for_help, container, false);
        showTitleBar();

        rootView.findViewById(R.id.help_default).setOnClickListener(this);
        rootView.findViewById(R.id.help_seller).setOnClickListener(this);
        rootView.findViewById(R.id.help_worker).setOnClickListener(this);
        rootView.findViewById(R.id.help_promotion).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void refresh(int nCode) {
        showTitleBar();
    }

    private void showTitleBar() {
        LoadingDialog loadingDlg = new LoadingDialog(getActivity());
        loadingDlg.setTitle(getString(R.string.help_center));
        loadingDlg.show();
        loadingDlg.setCancelable(true);
        loadingDlg.showRightButton(false);
    }

    @Override
    public void onClick(View v) {
        // Any id other than the three checked, including help_default, keeps the default type.
        int type = HelpFragment.TYPE_DEFAULT;
        if (v.getId() == R.id.help_seller) {
            type = HelpFragment.TYPE_SELLER;
        } else if (v.getId() == R.id.help_worker) {
            type = HelpFragment.TYPE_WORKER;
        } else if (v.getId() == R.id.help_promotion) {
            type = HelpFragment.TYPE_PROMOTION;
        }

        HelpFragment fragment = new HelpFragment();
        fragment.setSource(type, null);
        // Each clickable view must be a TextView or a subclass such as Button, or this cast fails.
        fragment.setTitle(((TextView) v).getText().toString());
        FragmentNavigator.showFragment(this, fragment, 0, false);
    }
}
