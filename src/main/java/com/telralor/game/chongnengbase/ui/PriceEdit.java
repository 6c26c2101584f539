package com.telralor.game.chongnengbase.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 金额输入框: 只能输入数字和小数点, 小数最多两位
 */
public class PriceEdit extends EditText {
    private static final int DECIMAL_DIGITS = 2;

    public PriceEdit(Context context) {
        super(context);
        init();
    }

    public PriceEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PriceEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new PriceFilter();
        setFilters(filters);
    }

    /** 拒绝使小数超过两位或出现第二个小数点的输入 */
    private static class PriceFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            int dot = result.indexOf('.');
            if (dot < 0) {
                return null;
            }
            if (result.indexOf('.', dot + 1) >= 0 || result.length() - dot - 1 > DECIMAL_DIGITS) {
                return "";
            }
            return null;
        }
    }
}
