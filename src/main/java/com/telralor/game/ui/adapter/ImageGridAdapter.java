/*
 * Feeds a grid with icon-and-title cells built from a list of GridItem, loading each icon by URL
 * through ImageLoader2 with the scale type given at construction. Once setColumns gives a positive
 * count, getCount pads the cell count up to whole rows, and getView gives those padding cells a
 * blank look: a fixed background, no image and no title. The layout's own background is kept in
 * the cell view's tag, so a recycled blank cell can get it back when it later shows a real item.
 */
package com.telralor.game.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.ImageLoader2;
import com.telralor.game.esports.R;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

    public static class GridItem {
        public String icon;
        public String title;

        private Object tag;

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return this.tag;
        }

    }

    private Context context;
    private ArrayList<GridItem> items;

    // 图标的缩放方式
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;

    /**
     * Zero or less means no padding; set it to the grid's column count to fill out the last row.
     */
    private int columns = 0;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ImageGridAdapter(Context context, ArrayList<GridItem> items,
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
            // Rounds up to a multiple of columns: 7 items in 3 columns give ((7-1)/3+1)*3 = 9
            // cells, with positions 7 and 8 blank; 0 items give (0+1)*3 = 3 blank cells, because
            // -1/3 is 0 in Java.
            ret = ((ret - 1) / this.columns + 1) * this.columns;
        }

        return ret;
    }

    public GridItem getItemAt(int position) {
        // Padding positions past the list return null; a negative position goes on to
        // ArrayList.get, which throws.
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
                    R.layout.auction_gridview_item, null);
            // Saved only on first inflation, so every later reuse of this view still holds the
            // layout's original background.
            viewGroup.setTag(viewGroup.getBackground());
        } else {
            viewGroup = (ViewGroup) convertView;
        }

        GridItem item = this.getItemAt(position);
        if (item == null) {
            viewGroup.setBackgroundDrawable(new ColorDrawable(0xffffffff));
            ((ImageView) viewGroup.findViewById(R.id.pcgame_icon)).setImageDrawable(null);
            ((TextView) viewGroup.findViewById(android.support.v4.R.id.title)).setText(null);
        } else {
            viewGroup.setBackgroundDrawable((Drawable) viewGroup.getTag());
            item = this.items.get(position);
            // icon
            this.bindItem(viewGroup, item);

            // title
            TextView labelTitle = (TextView) viewGroup
                    .findViewById(android.support.v4.R.id.title);
            labelTitle.setText(item.title);

        }

        return viewGroup;
    }

    private void bindItem(ViewGroup viewGroup, GridItem item) {
        // icon
        ImageView imgViewIcon = (ImageView) viewGroup
                .findViewById(R.id.pcgame_icon);
        imgViewIcon.setScaleType(scaleType);
        ImageLoader2.displayImage(item.icon, imgViewIcon, true);

    }
}
