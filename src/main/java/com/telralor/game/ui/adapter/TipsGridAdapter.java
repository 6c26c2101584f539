/*
 * Feeds a grid with icon-and-title cells, each icon drawn inside one of two TipsTextView widgets
 * that also carry the item's tips text. bindItem resolves iconName first as a drawable resource
 * name, then as an http URL, then as a file under the item's baseDir in the HomeData cache, and
 * falls back to a placeholder. In fixed-size mode, icons that do not come from resources go into
 * the second widget, which is resized to one icon size measured once and shared by all cells.
 * Resource icons, and all icons in non-fixed mode, use the first widget. setColumns pads the count
 * to whole rows, and padding cells are blanked.
 */
package com.telralor.game.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ui.TipsTextView;
import com.telralor.game.esports.R;
import com.telralor.game.master.cache.HomeData;
import com.telralor.game.util.ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class TipsGridAdapter extends BaseAdapter {

    public static class TipsItem {
        public String title;
        public String iconName;  // network url or resource name
        public String tips;

        public String baseDir;

        private Object tag;

        /**
         * tips and baseDir start out empty rather than null, so callers can set just title and
         * iconName.
         */
        public TipsItem() {
            this.tips = "";
            this.baseDir = "";
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return this.tag;
        }

    }

    private Context context;
    private DisplayImageOptions displayOptions;
    private ArrayList<TipsItem> items;
    /**
     * When true, icons that do not come from resources show in the fix_size_icon widget at the
     * measured icon size.
     */
    private boolean fixedSizeMode = true;  // 是否配置小图标
    /**
     * Measured once by loadIconSize and then shared by every cell; -1 means not yet measured.
     */
    private int iconWidth = -1;
    private int iconHeight = -1;

    private int columns = 0;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public TipsGridAdapter(Context context, ArrayList<TipsItem> items) {
        this.context = context;
        this.items = items;

        // RGB_565 decoding uses two bytes per pixel and drops alpha, half the memory of ARGB_8888.
        this.displayOptions = new DisplayImageOptions.Builder().bitmapConfig(
                Bitmap.Config.RGB_565).build();
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }


    public void setFixedSizeMode(boolean fixedSizeMode) {
        this.fixedSizeMode = fixedSizeMode;
    }

    @Override
    public int getCount() {
        int ret = this.items.size();
        if (this.columns > 0) {
            // For example, 10 items in 4 columns give ((10-1)/4+1)*4 = 12 cells, with the last two
            // blank.
            ret = ((ret - 1) / this.columns + 1) * this.columns;
        }

        return ret;
    }

    public TipsItem getItemAt(int position) {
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
                    R.layout.gridview_item, null);
        } else {
            viewGroup = (ViewGroup) convertView;
        }

        TipsItem item = this.getItemAt(position);
        if (item == null) {
            viewGroup.setBackgroundColor(0xffffffff);
            // Both icon widgets are hidden, so a recycled cell shows no icon or tips.
            viewGroup.findViewById(android.support.v4.R.id.icon).setVisibility(View.GONE);
            viewGroup.findViewById(R.id.fix_size_icon).setVisibility(View.GONE);
            ((TextView) viewGroup.findViewById(android.support.v4.R.id.title)).setText("");
        } else {
            item = this.items.get(position);
            // icon
            this.bindItem(viewGroup, item);


            // title
            TextView labelTitle = (TextView) viewGroup.findViewById(android.support.v4.R.id.title);
            labelTitle.setText(item.title);

        }

        return viewGroup;
    }

    private void bindItem(ViewGroup viewGroup, TipsItem item) {
        TipsTextView tipsTextView = (TipsTextView) viewGroup.findViewById(android.support.v4.R.id.icon);
        TipsTextView tipsTextViewFixSize = (TipsTextView) viewGroup.findViewById(R.id.fix_size_icon);
        tipsTextView.setTipsText(item.tips);
        tipsTextViewFixSize.setTipsText(item.tips);

        String iconUri = "";
        boolean isResource = false;
        int iconResourceID = -1;
        boolean hasIcon = false;

        // A null or empty iconName leaves hasIcon false, so the cell gets the placeholder.
        if (item.iconName != null && item.iconName.length() > 0) {
            iconResourceID = ResourceUtils.getResourceId(this.context, "drawable", item.iconName);
            if (iconResourceID != -1) {
                isResource = true;
                hasIcon = true;
            } else if (item.iconName.startsWith("http")) {
                iconUri = item.iconName;
                hasIcon = true;
            } else {
                iconUri = HomeData.buildCachePath(item.baseDir, item.iconName);
                // A cache file that does not exist is treated as no icon rather than handed to the
                // image loader.
                if (!new File(iconUri).exists()) {
                    iconUri = "";
                } else {
                    if (iconUri.startsWith("/")) {
                        iconUri = "file://" + iconUri;
                    }
                    hasIcon = true;
                }
            }
        }

        if (!hasIcon) {
            if (fixedSizeMode) {
                tipsTextView.setVisibility(View.GONE);
                setIconVisible(tipsTextViewFixSize, true);
                tipsTextViewFixSize.getImageView().setImageResource(R.drawable.pictures_no);
            } else {
                tipsTextView.setVisibility(View.VISIBLE);
                setIconVisible(tipsTextViewFixSize, false);
                tipsTextView.getImageView().setImageResource(R.drawable.pictures_no);
            }
        } else {
            if (iconResourceID != -1) {
                // Resource icons always go into the regular widget, which is the one shown for
                // them below in both modes.
                tipsTextView.getImageView().setImageResource(iconResourceID);
            } else {
                // Network and file icons load into whichever widget the current mode shows.
                ImageLoader.getInstance().displayImage(iconUri, fixedSizeMode ? tipsTextViewFixSize.getImageView() : tipsTextView.getImageView(), this.displayOptions);
            }

            if (fixedSizeMode) {
                if (isResource) {
                    // Measures this resource only if no size is cached yet, then shows the regular
                    // widget.
                    loadIconSize(tipsTextViewFixSize, iconResourceID);
                    tipsTextView.setVisibility(View.VISIBLE);
                    setIconVisible(tipsTextViewFixSize, false);
                } else {
                    // The size of R.drawable.ah_gold becomes the fixed icon size, unless an
                    // earlier bind already measured one.
                    loadIconSize(tipsTextViewFixSize, R.drawable.ah_gold);
                    tipsTextView.setVisibility(View.GONE);
                    setIconVisible(tipsTextViewFixSize, true);
                }
            } else {
                tipsTextView.setVisibility(View.VISIBLE);
                setIconVisible(tipsTextViewFixSize, false);
            }
        }
    }

    private void loadIconSize(TipsTextView tipsTextViewFixSize, int resId) {
        if (fixedSizeMode) {
            // The first drawable measured sets the size for every later cell; later calls with
            // other resources change nothing.
            if (iconWidth == -1) {
                Drawable drawable = GameApp.getInstance().getResources().getDrawable(resId);
                this.iconWidth = drawable.getIntrinsicWidth();
                this.iconHeight = drawable.getIntrinsicHeight();
            }
        }
    }

    private void setIconVisible(TipsTextView tipsTextViewFixSize, boolean isVisible) {
        // Until a size has been measured, the widget is only made visible and keeps its layout
        // size.
        if (fixedSizeMode && isVisible && this.iconWidth != -1) {
            ViewGroup.LayoutParams params = tipsTextViewFixSize.getLayoutParams();
            // setLayoutParams is skipped when the size already matches, sparing a layout pass on
            // each rebind.
            if (params.width != this.iconWidth || params.height != this.iconHeight) {
                params.width = this.iconWidth;
                params.height = this.iconHeight;
                tipsTextViewFixSize.setLayoutParams(params);
            }
        }

        tipsTextViewFixSize.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
