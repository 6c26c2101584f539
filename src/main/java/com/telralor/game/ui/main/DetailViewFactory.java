/*
 * Builds and fills the rows of a goods detail display area, which is a vertical LinearLayout of
 * one-line attribute rows. Each row is found or added by its row id plus ROW_ID_OFFSET.
 * bindAttrRowStyled looks the row up, inflates it through addAttrRow when it is missing, and then
 * sets its label, colours, icon and value, so a caller can bind the same rowid again to update it
 * in place. Star rows repeat one reward icon as many times as RewardHelper's value for a rank.
 * Other helpers build icons, dividers and arrow rows in code, measure rendered image size, and
 * attach side drawables to TextViews.
 */
package com.telralor.game.ui.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.ui.user.RewardHelper;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;

/**
 * goods_detail_displayarea_onelineitem 的辅助函数集
 */

public class DetailViewFactory {
    public static final int KIND_PRIMARY = 0;
    public static final int KIND_SECONDARY = 1;
    public static final int KIND_TERTIARY = 2;
    /**
     * Added to every caller rowid to form the view id, so row 3 gets id 1018; lookups and creation
     * must use the same offset or the row is never found again.
     */
    public static final int ROW_ID_OFFSET = 1015;

    /**
     * Makes a 20x20 dp icon for the reward. CENTER_INSIDE shrinks a larger image to fit but never
     * enlarges a smaller one.
     */
    public static ImageView createIcon(Context context, RewardHelper.Reward reward) {
        ImageView icon = new ImageView(context);
        ViewGroup.LayoutParams iconLayoutParams = new ViewGroup.LayoutParams(EditDelCtrl.dpToPx(context, 20), EditDelCtrl.dpToPx(context, 20));
        icon.setLayoutParams(iconLayoutParams);
        icon.setImageResource(RewardHelper.getRewardIcon(reward));
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setVisibility(View.VISIBLE);
        return icon;
    }

    /**
     * Builds a horizontal strip with an optional black label followed by one icon per star. A null
     * layoutParams falls back to WRAP_CONTENT on both axes.
     */
    public static LinearLayout createLabeledStars(Context context, ViewGroup.LayoutParams layoutParams, String label, int rank, boolean isAddex) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(layoutParams != null ? layoutParams : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);

        // A null or empty label adds no TextView, so the strip then holds only icons.
        if (label != null && label.length() > 0) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextColor(Color.BLACK);
            textView.setVisibility(View.VISIBLE);
            textView.setText(label);
            layout.addView(textView);
        }

        RewardHelper.Reward reward = RewardHelper.createReward(rank, isAddex);
        // The reward value is used as the icon count; a value of zero or less adds no icons.
        int nStars = RewardHelper.getRewardValue(reward);
        for (int i = 0; i < nStars; i++) {
            ImageView icon = createIcon(context, reward);
            layout.addView(icon);
        }

        return layout;
    }

    /**
     * One dp high and as wide as its parent; FIT_XY stretches the drawable to fill that thin
     * strip.
     */
    public static ImageView createDivider(Context context) {
        ImageView divider = new ImageView(context);
        ViewGroup.LayoutParams dividerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, EditDelCtrl.dpToPx(context, 1));
        divider.setLayoutParams(dividerLayoutParams);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        divider.setImageResource(R.drawable.di_titlebar);
        divider.setVisibility(View.VISIBLE);
        return divider;
    }

    /**
     * Builds a 50 dp row in code: a text that takes the spare width (weight 1), a value text, and
     * a right arrow. Its AbsListView params suit it for use as a list item.
     */
    public static View createArrowRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        AbsListView.LayoutParams rowLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, EditDelCtrl.dpToPx(context, 50));
        row.setLayoutParams(rowLayoutParams);
        int leftRightPadding = EditDelCtrl.dpToPx(context, 5);
        row.setPadding(leftRightPadding, 0, leftRightPadding, 0);
        row.setGravity(Gravity.RIGHT);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setVisibility(View.VISIBLE);

        TextView item_attr = new TextView(context);
        LinearLayout.LayoutParams itemAttrLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        itemAttrLayoutParams.weight = 1;
        item_attr.setLayoutParams(itemAttrLayoutParams);
        item_attr.setGravity(Gravity.CENTER_VERTICAL);
        item_attr.setTextColor(Color.BLACK);
        // The children get the plain ids 0, 1 and 2 rather than resource ids, so callers find them
        // with findViewById(0), (1) and (2).
        item_attr.setId(0);
        item_attr.setCompoundDrawablePadding(leftRightPadding);
        row.addView(item_attr);

        TextView item_value = new TextView(context);
        LinearLayout.LayoutParams itemValueLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, EditDelCtrl.dpToPx(context, 50));
        item_value.setLayoutParams(itemValueLayoutParams);
        item_value.setGravity(Gravity.CENTER_VERTICAL);
        item_value.setId(1);
        row.addView(item_value);

        ImageView arrow = new ImageView(context);
        LinearLayout.LayoutParams arrowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        arrow.setLayoutParams(arrowLayoutParams);
        arrow.setImageResource(R.drawable.detail_arrow);
        arrow.setId(2);
        row.addView(arrow);

        return row;
    }

    /**
     * Binds the label and value only, with the default grey label colour, no icon and the value
     * colour left unchanged.
     */
    public static View bindAttrRow(Context context, View base, int rowid, String attr, String value) {
        return bindAttrRowStyled(context, base, rowid, attr, null, null, value, null);
    }

    /**
     * 设置一行属性的文字、颜色、左侧图标和值，行不存在时先添加
     */
    public static View bindAttrRowStyled(Context context, View base, int rowid, String attr, @Nullable Integer color, @Nullable Integer drawable, String value, @Nullable Integer valueColor) {
        // Reuses the row when it already exists, so calling again with the same rowid updates it
        // rather than adding a duplicate.
        View itemView = base.findViewById(rowid + ROW_ID_OFFSET);
        if (itemView == null) {
            // No inflater is passed, so addAttrRow gets one from the context; base must be a
            // LinearLayout for that call.
            itemView = addAttrRow(context, base, null, rowid);
        }

        TextView item_attr = (TextView) (itemView.findViewById(R.id.item_attr));
        item_attr.setText(attr == null ? "" : attr);
        if (color != null) {
            item_attr.setTextColor(color);
        } else {
            // Grey is set on every bind without a colour, so a colour from an earlier bind does
            // not carry over.
            item_attr.setTextColor(Color.GRAY);
        }

        // A null drawable leaves any icon from an earlier bind in place, unlike the label colour.
        // Its value is a drawable resource id placed on the left.
        if (drawable != null) {
            item_attr.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        }

        TextView valueView = (TextView) (itemView.findViewById(R.id.item_value));
        valueView.setText(value == null ? "" : value);
        // With no value colour, the value keeps whatever colour it had from the layout or an
        // earlier bind.
        if (valueColor != null) {
            valueView.setTextColor(valueColor);
        }


        return itemView;
    }

    /**
     * 区域内添加控件
     *
     * @param area     显示区域
     * @param rowid    增加的ID
     */
    public static View addAttrRow(Context context, View area, @Nullable LayoutInflater inflater, int rowid) {
        // A null inflater is allowed; one is then taken from the context.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        // The row is inflated without a parent, so its root LayoutParams come from the addView
        // call below.
        View itemView = inflater.inflate(R.layout.goods_detail_displayarea_onelineitem, null);
        itemView.setId(rowid + ROW_ID_OFFSET);
        TextView tv_item_attr = ((TextView) itemView.findViewById(R.id.item_attr));
        TextView tv_item_value = ((TextView) itemView.findViewById(R.id.item_value));

        // Both texts are cleared, so a new row shows nothing until it is bound.
        tv_item_attr.setText("");
        tv_item_value.setText("");

        // The cast throws ClassCastException unless the area is a LinearLayout; the row is
        // appended at the end, below the rows already there.
        LinearLayout linearLayout = (LinearLayout) area;
        linearLayout.addView(itemView);

        return itemView;
    }

    /**
     * Same as addAttrRow but with the buy-count layout, and its texts are not cleared.
     */
    public static View addBuyNumRow(Context context, View area, @Nullable LayoutInflater inflater, int rowid) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        View itemView = inflater.inflate(R.layout.goods_detail_displayarea_buynum_onelineitem, null);
        itemView.setId(rowid + ROW_ID_OFFSET);

        LinearLayout linearLayout = (LinearLayout) area;
        linearLayout.addView(itemView);

        return itemView;
    }

    /**
     * Rebuilds the star icons inside the row's rankStar container. The row must already exist and
     * hold a rankStar LinearLayout, otherwise a null dereference follows.
     */
    public static void showRankStars(Context context, View base, int rowid, int rank) {
        RewardHelper.Reward reward = RewardHelper.createReward(rank, true);
        int nStars = RewardHelper.getRewardValue(reward);

        View statsItem = base.findViewById(rowid + DetailViewFactory.ROW_ID_OFFSET);
        LinearLayout linearLayout = (LinearLayout) (statsItem.findViewById(R.id.rankStar));
        // Old icons are removed first, so calling again with a new rank replaces the stars instead
        // of adding to them.
        linearLayout.removeAllViews();
        for (int i = 0; i < nStars; i++) {
            ImageView icon = createIcon(context, reward);
            linearLayout.addView(icon);
        }
    }



    /**
     * 获取图片渲染尺寸
     */
    public static ImageSize2 getScaledSize(ImageView im) {
        // The size is the drawable's bounds times the matrix scale, so it only means something
        // after the ImageView has laid out its matrix. The drawable must not be null.
        int nImageWidth = im.getDrawable().getBounds().width();
        int nImageHeight = im.getDrawable().getBounds().height();
        Matrix m = im.getImageMatrix();
        // Matrix.getValues needs at least 9 slots.
        float[] values = new float[10];
        m.getValues(values);
        float wScale = values[Matrix.MSCALE_X];
        float hScale = values[Matrix.MSCALE_Y];

        // Casting truncates: bounds of 101x50 with a scale of 0.5 give (50, 25).
        return new ImageSize2((int) (nImageWidth * wScale), (int) (nImageHeight * hScale));
    }

    public static class ImageSize2 {
        public int width;
        public int height;

        public ImageSize2() {
        }

        public ImageSize2(int w, int h) {
            width = w;
            height = h;
        }
    }

    /**
     * The drawable gets bounds of its minimum size, because setCompoundDrawables draws only
     * drawables whose bounds are already set.
     */
    private static Drawable loadDrawable(Context context, int id) {
        Resources res = context.getResources();
        Drawable image = res.getDrawable(id);
        if (image == null) {
            return null;
        }

        image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());

        return image;
    }

    /**
     * Replaces all four compound drawables, so any left, top or bottom drawable is removed. When
     * loading gives null, the text is left unchanged.
     */
    public static  void setRightDrawable(TextView text, int id) {
        Drawable drawable = loadDrawable(text.getContext(), id);
        if (drawable == null) {
            return;
        }

        text.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Mirror of setRightDrawable: it sets only the left drawable and clears the other three.
     */
    public static void setLeftDrawable(TextView text, int id) {
        Drawable drawable = loadDrawable(text.getContext(), id);
        if (drawable == null) {
            return;
        }

        text.setCompoundDrawables(drawable, null, null, null);
    }
}
