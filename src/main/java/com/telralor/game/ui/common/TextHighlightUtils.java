/*
 * Sets a TextView's text with the first match of a keyword colored, leaving the text uncolored
 * when the keyword is absent.
 */
package com.telralor.game.ui.common;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

// 文本中关键字高亮
public class TextHighlightUtils {

    // 设置 text, 其中第一次出现的 keyword 用 color 显示
    public static void highlight(TextView textView, String text, String keyword, int color) {
        SpannableString span = new SpannableString(text);
        int start = text.indexOf(keyword);
        // The length check matters because indexOf("") returns 0, which would otherwise attach a
        // zero-width span at index 0.
        if (start >= 0 && keyword.length() > 0) {
            span.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
    }
}
