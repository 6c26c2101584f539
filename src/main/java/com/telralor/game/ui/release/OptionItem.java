/*
 * Holds one option string; toString returns it, or empty text when it is null.
 */
package com.telralor.game.ui.release;

/**
 * 滚轮对话框里的一个选项
 */
public class OptionItem {
    private final String value;

    public OptionItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
