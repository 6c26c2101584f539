/*
 * Wheel adapter that shows each element of any list through toString; a null element shows as
 * empty text, and a null list gives zero items.
 */
package com.telralor.game.ui.action;

import android.content.Context;

import java.util.List;

public class StringWheelAdapter extends AbstractWheelTextAdapter {
    private final List<?> items;

    public StringWheelAdapter(Context context, List<?> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        return textOf(items.get(index));
    }
}
