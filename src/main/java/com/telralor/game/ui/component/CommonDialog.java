/*
 * Dialog built with a theme style whose content is the given view, set in the constructor so it is
 * in place before any show.
 */
package com.telralor.game.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 以给定视图为内容的对话框; 宽高为0, 使用内容的大小
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
    }
}
