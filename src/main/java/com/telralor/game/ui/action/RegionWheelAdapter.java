/*
 * Wheel adapter over the regions of the server-list data, showing each region text; a null list
 * gives zero items.
 */
package com.telralor.game.ui.action;

import android.content.Context;

import com.telralor.game.ui.bean.ServerRegionData;

import java.util.List;

/** 服务器列表文件里的大区 */
public class RegionWheelAdapter extends AbstractWheelTextAdapter {
    private final List<ServerRegionData.ServerListsBean> items;

    public RegionWheelAdapter(Context context, List<ServerRegionData.ServerListsBean> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        // A null region shows as empty text.
        return textOf(items.get(index).getRegion());
    }
}
