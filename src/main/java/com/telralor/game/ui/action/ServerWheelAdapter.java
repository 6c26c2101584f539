/*
 * Wheel adapter over the servers of one region, showing each server text; a null list counts as
 * having no items.
 */
package com.telralor.game.ui.action;

import android.content.Context;

import com.telralor.game.ui.bean.ServerRegionData;

import java.util.List;

/** 一个大区下的服务器 */
public class ServerWheelAdapter extends AbstractWheelTextAdapter {
    private final List<ServerRegionData.ServerListsBean.ListsBean> items;

    public ServerWheelAdapter(Context context, List<ServerRegionData.ServerListsBean.ListsBean> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        // A null server text shows as empty text.
        return textOf(items.get(index).getServer());
    }
}
