/*
 * Lets an EditText start with a default text that disappears once the user types. While the shown
 * text is the default, the first edit removes the default prefix and keeps only what was typed,
 * with the cursor at the end. typedPrefix records whether the default is still shown, updatingText
 * keeps the watcher from reacting to this class's own setText, and userText holds the last text
 * seen. When the field loses focus while empty, the default can be put back, and hasValidInput
 * treats a field still showing the default as empty.
 */
package com.telralor.game.ui.main;

import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * EditText辅助
 */
public class TextInputHelper {
    public static final String EMPTY_TEXT = "";
    private boolean clearOnBlur = false;
    private EditText editText;
    private String userText;
    /**
     * Equals defaultText while the default is on screen, and is empty after the user's first edit.
     */
    private String typedPrefix;
    private String defaultText = "";
    /**
     * Set around setText calls made by this class so afterTextChanged ignores them.
     */
    private boolean updatingText = false;


    public TextInputHelper() {
        userText = EMPTY_TEXT;
        typedPrefix = EMPTY_TEXT;
    }

    /**
     * 可选择的默认文本
     */
    public void setDefaultText(String defaultText) {
        // Applying it now replaces whatever the user has typed with the new default.
        this.defaultText = defaultText;

        if (editText != null) {
            applyDefault(editText);
        }
    }

    /**
     * 失去焦点且输入为空时恢复默认文本
     */
    public void setClearOnBlur(boolean clearOnBlur) {
        this.clearOnBlur = clearOnBlur;
    }



    private void applyDefault(EditText editText) {
        // The guard must wrap setText, because the watcher runs synchronously and would otherwise
        // treat the default as typed text.
        updatingText = true;
        this.typedPrefix = defaultText;
        this.userText = EMPTY_TEXT;
        editText.setText(defaultText);
        updatingText = false;
    }

    /**
     * 获取有效输入
     */
    public boolean hasValidInput() {
        if (userText.equals(EMPTY_TEXT)) {
            return false;
        }

        // Still showing the default counts as no input, even though userText is not empty.
        if (defaultText.length() > 0 && typedPrefix.equals(defaultText)) {
            return false;
        }

        return true;
    }


    /**
     * 绑定EditText
     */
    public void bind(final EditText editText, @Nullable final View.OnFocusChangeListener listener) {
        this.editText = editText;
        // The default is put in before the watcher is added, so that first setText is not seen as
        // user input.
        applyDefault(editText);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (updatingText) {
                    return;
                }

                String val = s.toString();
                userText = val;

                // The first edit on the default removes the prefix. With default "Name" and typing
                // "x" at the end, "Namex" becomes "x". Text that no longer starts with the default
                // is kept whole.
                if (defaultText.length() > 0 && typedPrefix.equals(defaultText)) {
                    if (val.indexOf(typedPrefix) == 0
                            && val.length() > typedPrefix.length()) {
                        userText = val.substring(typedPrefix.length());
                    }

                    typedPrefix = EMPTY_TEXT;
                    // This setText calls the watcher again, but typedPrefix is now empty so that
                    // branch is skipped and userText stays the same.
                    editText.setText(userText);
                    editText.setSelection(userText.length());
                }
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Only an empty field gets the default back, and only when clearOnBlur is set.
                    // The caller's own focus listener runs in every case after this.
                    if (clearOnBlur && editText.getText().toString().equals(EMPTY_TEXT)) {
                        applyDefault(editText);
                    }
                }

                if (listener != null) {
                    listener.onFocusChange(v, hasFocus);
                }
            }
        });
    }
}
