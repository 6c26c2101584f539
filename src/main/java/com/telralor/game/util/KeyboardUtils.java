/*
 * Shows or hides the soft keyboard for a view through the InputMethodManager of that view's
 * context.
 */
package com.telralor.game.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

// 软键盘显示/隐藏
public class KeyboardUtils {

    public static void toggleSoftInput(View view, boolean show) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding goes by the view's window token, so the view does not need to hold focus.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
