/*
 * Shows the shared error log text in a fragment; the text is read once when the view is built, and
 * refresh does nothing, so later appends appear only when the view is created again.
 */
package com.telralor.game.master.report;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;

public class ErrorInfoViewFrag extends FragmentRoot {

    View rootView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with no parent means the root layout's own layout parameters are not applied.
        rootView = inflater.inflate(R.layout.app_errorinfo_fragment, null);

        TextView errTV = (TextView)rootView.findViewById(R.id.error_info);
        errTV.setText(GameApp.getErrorLog(null).getLog());

        return rootView;
    }

    @Override
    public void refresh(int from) {
    }

}
