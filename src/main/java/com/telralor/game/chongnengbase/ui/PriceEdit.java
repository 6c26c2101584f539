/*
 * EditText that sets a decimal-number input type after the superclass applies the XML attributes,
 * so any inputType given in the layout is overridden and the keyboard offers digits and a decimal
 * point.
 */
package com.telralor.game.chongnengbase.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 金额输入框: 只能输入数字和小数点
 */
public class PriceEdit extends EditText {
    public PriceEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
}
