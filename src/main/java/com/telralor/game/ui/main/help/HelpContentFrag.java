/*
 * Shows a block of help text in a TextView on the help_content layout. The caller must hand the
 * text over with setContent before the view is created, because createContentView reads it once
 * while building the view. Both view creation and refresh rebuild the LoadingDialog header with an
 * empty title.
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

public class HelpContentFrag extends FragmentRoot  {

    View rootView;
    String content;

    public HelpContentFrag()
    {
    }

    /**
     * Stores the text that showContent later puts on screen; calls made after the view exists do
     * not update it.
     */
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.help_content, container, false);
        this.showTitleBar();
        this.showContent();
        return rootView;
    }

    @Override
    public void refresh(int nCode) {
        this.showTitleBar();
    }

    private void showTitleBar() {
        // Creates, shows and makes non-cancelable a new LoadingDialog on each call, so every
        // refresh builds a fresh one.
        LoadingDialog loadingDlg = new LoadingDialog(getActivity());
        loadingDlg.setTitle("");
        loadingDlg.show();
        loadingDlg.setCancelable(false);
    }

    private void showContent() {
        TextView contentView = (TextView)rootView.findViewById(R.id.help_content_tv);
        contentView.setText(content);
    }
}
