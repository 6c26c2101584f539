/*
 * Wheel adapter over the first level of a category, showing each entry's value; a null list counts
 * as having no items.
 */
package com.telralor.game.ui.action;

import android.content.Context;

import com.telralor.game.ui.bean.ParseAllGamesTypeData;

import java.util.List;

/** 类别选项的第一级 */
public class ProvinceWheelAdapter extends AbstractWheelTextAdapter {
    private final List<ParseAllGamesTypeData.ValuesBean> items;

    public ProvinceWheelAdapter(Context context, List<ParseAllGamesTypeData.ValuesBean> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        // A null value shows as empty text.
        return textOf(items.get(index).getValue());
    }
}
