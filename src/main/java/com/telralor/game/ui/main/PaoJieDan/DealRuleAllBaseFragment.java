package com.telralor.game.ui.main.PaoJieDan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;

/**
 * 交易规则: 接单与发单的全部基本规则 (帮助文本)
 */
public class DealRuleAllBaseFragment extends FragmentRoot {
    private View rootView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.help_content, container, false);
        showTitle();
        loadRules();
        return rootView;
    }

    private void showTitle() {
        LoadingDialog title = new LoadingDialog(getActivity());
        title.setTitle("交易规则");
        title.show();
    }

    @Override
    public void refresh(int mode) {
        showTitle();
    }

    private void loadRules() {
        showLoading(true, false);
        new HttpRequest(HttpRequest.STATIC_HOST + "/help/jiedan/deal_rule.txt", 0).executeWithCallback(new ItemCallback() {
            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onItem(Object sender, String content, boolean ok) {
                showLoading(false, false);
                if (ok) {
                    ((TextView) rootView.findViewById(R.id.help_content_tv)).setText(content);
                }
            }
        });
    }
}
