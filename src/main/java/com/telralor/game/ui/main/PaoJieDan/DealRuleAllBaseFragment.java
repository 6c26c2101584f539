/*
 * Reuses HelpContentFrag's layout and fills its help_content_tv with a plain text file fetched
 * from the static host. A loading overlay covers the view from creation until the request returns.
 * On failure the overlay is hidden and the text view keeps whatever the layout gave it.
 */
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
import com.telralor.game.ui.main.help.HelpContentFrag;

/**
 * 交易规则: 接单与发单的全部基本规则 (帮助文本, 显示在HelpContentFrag的界面中)
 */
public class DealRuleAllBaseFragment extends HelpContentFrag {

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent builds the view so the text view can be found inside it; it is final so the
        // callback can use it.
        final View rootView = super.createContentView(inflater, container, savedInstanceState);
        showLoading(true, false);
        new HttpRequest(HttpRequest.STATIC_HOST + "/help/jiedan/deal_rule.txt", 0).executeWithCallback(new ItemCallback() {
            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onItem(Object sender, String content, boolean ok) {
                // Hidden for both outcomes, so a failed load does not leave the overlay up.
                showLoading(false, false);
                if (ok) {
                    ((TextView) rootView.findViewById(R.id.help_content_tv)).setText(content);
                }
            }
        });
        return rootView;
    }
}
