/*
 * Static helpers that inflate the view_factory layout and reach views in it by small indexes
 * mapped through id arrays. showPage switches between the two page containers. The getters cast
 * the found view and expect an index that exists in their array.
 */
package com.telralor.game.ui.main;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telralor.game.esports.R;

/**
 * 通用页面 (view_factory): 空白页和带标题, 文字, 宫格的内容页; 按序号取其中的视图
 */
public class ViewFactory {
    private static final int[] PAGES = {R.id.factory_page_0, R.id.factory_page_1};
    private static final int[] LABELS = {R.id.factory_label_0};
    private static final int[] TEXTS = {R.id.factory_text_0};
    private static final int[] GRIDS = {R.id.factory_grid_0};

    public static View inflateLayout(LayoutInflater inflater) {
        // Inflated with no parent, so the caller attaches it, and the XML root's layout params are
        // not applied.
        return inflater.inflate(R.layout.view_factory, null);
    }

    /** 只显示第page页 */
    public static void showPage(View root, int page) {
        for (int i = 0; i < PAGES.length; i++) {
            // A page number outside the array hides both pages; page 2 leaves nothing visible.
            root.findViewById(PAGES[i]).setVisibility(i == page ? View.VISIBLE : View.GONE);
        }
    }

    public static TextView getLabelView(View root, int index) {
        // Only index 0 exists here; any other index throws ArrayIndexOutOfBoundsException.
        return (TextView) root.findViewById(LABELS[index]);
    }

    public static TextView getTextView(View root, int index) {
        return (TextView) root.findViewById(TEXTS[index]);
    }

    public static GridView getGridView(View root, int index) {
        return (GridView) root.findViewById(GRIDS[index]);
    }
}
