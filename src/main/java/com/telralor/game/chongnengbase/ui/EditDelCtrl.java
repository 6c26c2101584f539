/*
 * A text field wrapped with a left icon and a clear button. It inflates edit_del and copies a
 * subset of android: attributes from the EditDelCtrl styleable onto the inner EditText. The clear
 * button shows only while the field is focused, enabled and non-empty. Internal text and focus
 * listeners drive that button and forward events to the listeners set through setTextWatcher and
 * setOnFocusChangeListener. After the attributes are read, the digits and maxLength attributes are
 * turned into input filters by applyFilters.
 */
package com.telralor.game.chongnengbase.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telralor.game.esports.R;

public class EditDelCtrl extends RelativeLayout {
    private EditText editText;
    private ImageView leftIcon, clearButton;
    private int maxLength = -1;
    private String digits;

    private TextWatcher userTextWatcher;
    private OnFocusChangeListener userFocusListener;

    public EditDelCtrl(Context context) {
        // No attributes are read here, so no input filters are set and the left icon stays as the
        // layout defines it.
        super(context);
        initViews(context);
    }

    public EditDelCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        readAttributes(context, attrs);
    }

    public EditDelCtrl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        initViews(context);
        readAttributes(context, attrs);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.edit_del, this);
        editText = (EditText) findViewById(R.id.edit_content);
        if (this.internalTextWatcher != null) {
            editText.addTextChangedListener(this.internalTextWatcher);
        }
        // The inner EditText always keeps this internal focus listener; the overridden
        // setOnFocusChangeListener only stores the caller's listener for forwarding.
        editText.setOnFocusChangeListener(this.internalFocusListener);
        leftIcon = (ImageView) findViewById(R.id.left_img);
        clearButton = (ImageView) findViewById(R.id.right_btn);
        clearButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Clearing the text also fires onTextChanged, which re-evaluates the button. The
                // explicit GONE hides it immediately either way.
                editText.setText("");
                clearButton.setVisibility(GONE);
            }
        });
    }
    
    // Debug logging hook; intentionally does nothing.
    public static void logDebug(String message, Object... args) {
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        Drawable drawable = null;
        int leftPadding = 0;
        // The loop visits only the attributes actually present in XML, so absent ones leave the
        // EditText's defaults untouched.
        TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.EditDelCtrl);
        int attrCount = attributeArray.getIndexCount();
        for (int i = 0; i < attrCount; ++i) {
            int attr = attributeArray.getIndex(i);
            if (attr == R.styleable.EditDelCtrl_android_gravity) {
                String value = attributeArray.getString(attr);
                if (null != value && value.length() > 0) {
                    // The raw string is parsed as decimal or 0x-hex, so "0x11" gives 17. An
                    // unparsable value yields 0 and is skipped.
                    int iGravity = parseNumber(value);
                    if (iGravity != 0) {
                        editText.setGravity(iGravity);
                    }
                }
                
            } else if (attr == R.styleable.EditDelCtrl_android_textSize) {
                String value = attributeArray.getString(attr);
                // For example, "16sp" gives size 16 in SP units. A value without a sp/dp/dip unit
                // returns null and the size is left unchanged.
                TextSizeSpec v = parseTextSize(value);
                if (null != v && v.size != 0) {
                    editText.setTextSize(v.isSp ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_DIP, v.size);
                }
                
            } else if (attr == R.styleable.EditDelCtrl_android_textColor) {
                // -128 marks a missing value
                int value = attributeArray.getInt(attr, -128);
                if (value != -128) {
                    editText.setTextColor(value);
                }

            } else if (attr == R.styleable.EditDelCtrl_android_singleLine) {
                boolean bSingle = true;
                bSingle = attributeArray.getBoolean(attr, bSingle);
                editText.setSingleLine(bSingle);

            } else if (attr == R.styleable.EditDelCtrl_android_inputType) {
                String value = attributeArray.getString(attr);
                if (null != value && value.length() > 0) {
                    // The string check only confirms the attribute has a value; the integer itself
                    // comes from getInt, which falls back to the current input type.
                    int iType = attributeArray.getInt(attr, editText.getInputType());
                    editText.setInputType(iType);
                }

            } else if (attr == R.styleable.EditDelCtrl_android_hint) {
                String value = attributeArray.getString(attr);
                if (null != value) {
                    editText.setHint(value);
                }

            } else if (attr == R.styleable.EditDelCtrl_android_textColorHint) {
                int value = attributeArray.getInt(attr, -128);
                if (value != -128) {
                    editText.setHintTextColor(value);
                }

            } else if (attr == R.styleable.EditDelCtrl_android_maxLength) {
                // Only stored here; applyFilters turns it into a LengthFilter after the loop.
                maxLength = attributeArray.getInt(attr, -1);

            } else if (attr == R.styleable.EditDelCtrl_android_enabled) {
                boolean bEnable = true;
                bEnable = attributeArray.getBoolean(attr, bEnable);
                editText.setEnabled(bEnable);

            } else if (attr == R.styleable.EditDelCtrl_android_src) {
                // read after the loop

            } else if (attr == R.styleable.EditDelCtrl_android_digits) {
                String value = attributeArray.getString(attr);
                if (null != value && value.length() > 0) {
                    digits = value;
                }
            }

            logDebug("------[ktm] attr[%d] end----", i);
        }
        // The drawable is read once, after the loop, rather than inside its branch.
        drawable = attributeArray.getDrawable(R.styleable.EditDelCtrl_android_src);

        if (null != drawable) {
            leftPadding = editText.getPaddingLeft();
        }

        if (null != drawable) {
            leftIcon.setImageDrawable(drawable);

        } else {
            int nRight = editText.getPaddingRight();
            int  nTop = editText.getPaddingTop();
            int  nBottom = editText.getPaddingBottom();
            // leftPadding is still 0 when there is no drawable, so this sets the left padding to 0
            // px while hiding the icon.
            int nLeft = EditDelCtrl.dpToPx(getContext(), leftPadding);
            editText.setPadding(nLeft, nTop, nRight, nBottom);
            leftIcon.setVisibility(View.GONE);
        }

        attributeArray.recycle();

        // The layout's own drawable state follows its children, so a background on this view can
        // react when the EditText gains focus.
        setAddStatesFromChildren(true);

        applyFilters();
    }

    private TextSizeSpec parseTextSize(String value) {
        int iLen = (value == null ? 0 : value.length());
        if (iLen == 0) {
            return null;
        }

        int iSpPos = -1;
        boolean bSp = true;
        // "sp" is checked first, then "dp", then "dip". For example, "12dip" has no "dp", matches
        // "dip" at index 2, and gives 12 in DIP units.
        iSpPos = value.indexOf("sp");
        if (iSpPos == -1) {
            bSp = false;
            iSpPos = value.indexOf("dp");
            if (iSpPos == -1) {
                iSpPos = value.indexOf("dip");
            }
        }

        if (iSpPos == -1) {
            return null;
        } else {
            TextSizeSpec v = new TextSizeSpec();
            v.size = Float.parseFloat(value.substring(0, iSpPos));
            v.isSp = bSp;

            return v;
        }
    }

    class TextSizeSpec {
        public float size;
        public boolean isSp;
    }

    // Parses a decimal or 0x-prefixed hex integer; returns 0 on failure.
    private int parseNumber(String value) {
        int iLen = (value == null ? 0 : value.length());
        if (iLen == 0) {
            return 0;
        }

        int iRadix = 10;
        String strValue = value;
        // Requiring more than two characters means a bare "0x" stays decimal, fails to parse, and
        // yields 0. "0x30" parses as hex 30, which is 48.
        if (iLen > 2) {
            char c1 = strValue.charAt(0);
            char c2 = strValue.charAt(1);
            if (c1 == '0' && (c2 == 'x' || c2 == 'X')) {
                iRadix = 16;
                strValue = strValue.substring(2);
            }
        }

        int iRet = 0;
        try {
            iRet = Integer.parseInt(strValue, iRadix);

        } catch (Exception e) {
        }
        return iRet;
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The cast truncates; for example, 1.5 dp at density 1.5 is 2.25 px, which becomes 2.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    public void updateClearButton() {
        // Losing focus always hides the button. When the field is focused but disabled, visibility
        // is left as it was.
        if (!editText.hasFocus()) {
            clearButton.setVisibility(View.GONE);
            return;
        }

        if (editText.isEnabled()) {
            if (editText.getText().toString().equals("")) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }

        } 
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    @Override
    public void setEnabled(boolean bEnable) {
        // super.setEnabled is not called, so only the inner EditText changes its enabled state,
        // not this layout.
        editText.setEnabled(bEnable);
        if (!bEnable) {
            clearButton.setVisibility(View.GONE);
        }
    }

    // 外界EditText如果设置textwatcher, 则会丢失内部textwatcher, 设置以下封装接口
    public void setTextWatcher(TextWatcher textWatcher) {
        // Only one caller watcher is kept; a new one replaces the previous, and null stops
        // forwarding.
        this.userTextWatcher = textWatcher;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        // The layout itself gets no listener. The stored listener receives the EditText's focus
        // changes, with the EditText as the view argument.
        this.userFocusListener = onFocusChangeListener;
    }

    // 当外层需在onKey响应键盘事件时
    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        editText.setOnKeyListener(listener);
    }

    public EditText getEdit() {
        return editText;
    }

    private TextWatcher internalTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            // The button state is updated before the caller's watcher runs, so that watcher sees
            // the button already matching the new text.
            updateClearButton();
            if (userTextWatcher != null) {
                userTextWatcher.onTextChanged(arg0, arg1, arg2, arg3);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            if (userTextWatcher != null) {
                userTextWatcher.beforeTextChanged(arg0, arg1, arg2, arg3);
            }
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            if (userTextWatcher != null) {
                userTextWatcher.afterTextChanged(arg0);
            }
        }
    };

    private OnFocusChangeListener internalFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View arg0, boolean arg1) {
            updateClearButton();
            if (userFocusListener != null) {
                userFocusListener.onFocusChange(arg0, arg1);
            }
        }
    };

    /**
     * Replaces the EditText's filter array only when at least one filter applies; with neither
     * set, existing filters stay untouched.
     */
    public void applyFilters() {
        InputFilter digitsFilter = null;
        if (null != digits && digits.length() > 0) {
            digitsFilter = new DigitsFilter(digits);
        }
        InputFilter lengthFilter = null;
        if (maxLength > 0) {
            lengthFilter = new InputFilter.LengthFilter(maxLength);
        }
        if (digitsFilter != null && lengthFilter != null) {
            // The digits filter runs first, so the length limit applies to text that has already
            // passed the character check.
            editText.setFilters(new InputFilter[] { digitsFilter, lengthFilter });
        } else if (digitsFilter != null) {
            editText.setFilters(new InputFilter[] { digitsFilter });
        } else if (lengthFilter != null) {
            editText.setFilters(new InputFilter[] { lengthFilter });
        }
    }
    
    public void setTextColor(int color) {
        editText.setTextColor(color);
    }

    class DigitsFilter implements InputFilter {

        String allowedChars;

        public DigitsFilter(String allowedChars) {
            this.allowedChars = allowedChars;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (allowedChars != null && allowedChars.length() != 0) {
                for (int i = start; i < end; ++i) {
                    char ch = source.charAt(i);
                    if (allowedChars.indexOf(ch) == -1) {
                        return "";
                    }
                }
            }
            return null;
        }
    }
}
