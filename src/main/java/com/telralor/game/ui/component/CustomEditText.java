/*
 * An EditText whose right compound drawable doubles as a clear control. setCompoundDrawables
 * remembers the first non-null drawable given for each side. After every text change,
 * updateCompoundDrawables reapplies those remembered drawables, putting the right one back only
 * when there is text. On ACTION_UP, onTouchEvent checks whether the touch landed in the right-hand
 * area and, if so, empties the field, optionally reopening the soft keyboard.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

// The right drawable acts as a clear button and is hidden while the text is empty
public class CustomEditText extends EditText {
    private Drawable leftDrawable;
    private Drawable topDrawable;
    private Drawable clearDrawable;
    private Drawable bottomDrawable;

    private boolean showSoftInputAfterClear;
    private boolean clearInputClickable = true;
    private Rect clearDrawableBounds;

    public void setIsShowSoftInputAfterClear(boolean showAfterClear) {
        showSoftInputAfterClear = showAfterClear;
    }

    public CustomEditText(Context context) {
        super(context);
        initialize();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public void setClearInputClickable(boolean able) {
        clearInputClickable = able;
    }

    private void initialize() {
        // Applies the remembered drawables immediately, so a field that starts empty starts
        // without the clear drawable.
        updateCompoundDrawables();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateCompoundDrawables();
            }
        });

    }

    private void updateCompoundDrawables() {
        if (length() == 0) {
            setCompoundDrawables(leftDrawable, topDrawable, null, bottomDrawable);
        } else {
            setCompoundDrawables(leftDrawable, topDrawable, clearDrawable, bottomDrawable);
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Only the first non-null drawable per side is kept; later calls never replace it. That is
        // why updateCompoundDrawables can pass null for the right side without losing the clear
        // drawable.
        if (leftDrawable == null) leftDrawable = left;
        if (topDrawable == null) topDrawable = top;
        if (clearDrawable == null) clearDrawable = right;
        if (bottomDrawable == null) bottomDrawable = bottom;

        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearDrawable != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                clearDrawableBounds = clearDrawable.getBounds();
                int intrinsicWidth = clearDrawable.getIntrinsicWidth();

                int eventX = (int) event.getX();

                // The hit area is the rightmost two widths of the drawable's bounds; for a view
                // 300 wide with 40-wide bounds, left is 220 and any up-event with x above 220
                // clears the text.
                final int padding = clearDrawableBounds.width();
                final int left = getRight() - padding * 2 - getLeft();
                // Only the release of a touch is checked, and the setClearInputClickable switch
                // can turn clearing off entirely.
                if (eventX > left && clearInputClickable) {
                    setText("");
                    if (showSoftInputAfterClear) {
                        InputMethodManager imm = (InputMethodManager) getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(this, 0);
                    }
                    // Overwrites the event's action before passing it on, so the superclass
                    // receives it as ACTION_CANCEL.
                    event.setAction(MotionEvent.ACTION_CANCEL); // the tap on the clear area is passed on as a cancel
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        leftDrawable = null;
        topDrawable = null;
        clearDrawable = null;
        bottomDrawable = null;
        clearDrawableBounds = null;
    }
}
