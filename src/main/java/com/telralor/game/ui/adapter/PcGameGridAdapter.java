/*
 * Feeds a grid with cells that show an icon, a title and a coloured subtitle for each PcGameItem,
 * loading the icon by URL through ImageLoader2. Once setColumns gives a positive count, getCount
 * rounds the cell count up to whole rows, and getView clears those extra cells with a fixed
 * background, no image and empty texts. The scale type is optional: the two-argument constructor
 * leaves it null, so the layout's own setting is kept.
 */
package com.telralor.game.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.ImageLoader2;
import com.telralor.game.esports.R;

import java.util.ArrayList;

public class PcGameGridAdapter extends BaseAdapter {

    public static class PcGameItem {
        public String title;
        public String subtitle;
        public Integer subtitleColor; // argb

        public String icon;

        private Object tag;

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return this.tag;
        }

    }

    private Context context;
    private ArrayList<PcGameItem> items;

    // 图标的缩放方式,为null时不设置
    ImageView.ScaleType scaleType = null;

    /**
     * Zero or less turns padding off.
     */
    private int columns = 0;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public PcGameGridAdapter(Context context, ArrayList<PcGameItem> items) {
        this.context = context;
        this.items = items;
    }

    public PcGameGridAdapter(Context context, ArrayList<PcGameItem> items,
                             ImageView.ScaleType scaleType) {
        this.context = context;
        this.items = items;
        this.scaleType = scaleType;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    @Override
    public int getCount() {
        int ret = this.items.size();
        if (this.columns > 0) {
            // For example, 5 items in 4 columns give ((5-1)/4+1)*4 = 8 cells, with positions 5 to
            // 7 blank. An empty list with columns above 0 still yields one blank row, because
            // (0-1)/4 is 0.
            ret = ((ret - 1) / this.columns + 1) * this.columns;
        }

        return ret;
    }

    public PcGameItem getItemAt(int position) {
        // Returns null for padding positions; getView relies on this to tell blank cells from real
        // ones.
        if (position >= this.items.size()) {
            return null;
        }

        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup viewGroup;
        if (convertView == null) {
            viewGroup = (ViewGroup) LayoutInflater.from(this.context).inflate(
                    R.layout.pcgame_gridview_item, null);
        } else {
            viewGroup = (ViewGroup) convertView;
        }

        PcGameItem item = this.getItemAt(position);
        if (item == null) {
            // Blank cells also clear both texts and the image, so nothing from a recycled item
            // shows through.
            viewGroup.setBackgroundColor(0xffffffff);
            ((ImageView) viewGroup.findViewById(R.id.pcgame_icon)).setImageDrawable(null);
            ((TextView) viewGroup.findViewById(android.support.v4.R.id.title)).setText("");
            ((TextView) viewGroup.findViewById(R.id.subtitle)).setText("");
        } else {
            item = this.items.get(position);
            // icon
            this.bindItem(viewGroup, item);

            // title
            TextView labelTitle = (TextView) viewGroup
                    .findViewById(android.support.v4.R.id.title);
            labelTitle.setText(item.title);

            // subtitle
            TextView labelSubTitle = (TextView) viewGroup
                    .findViewById(R.id.subtitle);
            labelSubTitle.setText(item.subtitle);
            // A colour is set on every bind, falling back to a default when null, so a recycled
            // view never keeps the previous item's subtitle colour.
            if (item.subtitleColor != null) {
                labelSubTitle.setTextColor(item.subtitleColor);
            } else {
                labelSubTitle.setTextColor(0xff0000ff);
            }
        }

        return viewGroup;
    }

    private void bindItem(ViewGroup viewGroup, PcGameItem item) {
        // icon
        ImageView imgViewIcon = (ImageView) viewGroup
                .findViewById(R.id.pcgame_icon);
        // Skipping when null leaves whatever scale type the layout or an earlier bind set.
        if (this.scaleType != null) {
            imgViewIcon.setScaleType(scaleType);
        }
        ImageLoader2.displayImage(item.icon, imgViewIcon, true);

    }
}
