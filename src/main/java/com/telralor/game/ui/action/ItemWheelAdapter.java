/*
 * Wheel adapter over server-list regions, showing each region's name; a null list gives zero
 * items.
 */
package com.telralor.game.ui.action;

import android.content.Context;

import com.telralor.game.master.callback.ServerlistInfo;

import java.util.List;

/** 大区列表 */
public class ItemWheelAdapter extends AbstractWheelTextAdapter {
    private final List<ServerlistInfo.Region> items;

    public ItemWheelAdapter(Context context, List<ServerlistInfo.Region> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        // A null name shows as empty text.
        return textOf(items.get(index).getName());
    }
}
