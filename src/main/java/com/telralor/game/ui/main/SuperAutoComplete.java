/*
 * Turns AppCompatAutoCompleteTextView into a combo box that can show its suggestion list with no
 * typed text. Suggestions live in a SuggestionAdapter that is made on first use and can only be
 * attached inside this class. Focusing or tapping the field filters on the current text and opens
 * the drop-down; a later tap closes it. dropDownShown records whether this class opened the list,
 * and item clicks or losing focus reset it.
 */
package com.telralor.game.ui.main;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * 支持默认下拉显示的AutoComplete
 */

public class SuperAutoComplete extends AppCompatAutoCompleteTextView {
    /**
     * Tracks whether this class opened the list, which the popup's own state does not show when it
     * is closed in another way.
     */
    private boolean dropDownShown = false;
    private int threshold;
    private SuggestionAdapter<String> dataAdapter = null;
    /**
     * Kept here because setOnItemSelectedListener is overridden; it is called from the item click
     * handler, not by the base class.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener;
    private boolean showAllAlways = false;
    /**
     * When set, the drop-down is anchored to this view and takes its width.
     */
    View dropDownAnchor = null;

    public SuperAutoComplete(Context context) {
        super(context);
        initListeners();
    }

    public SuperAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public SuperAutoComplete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }

    public void initListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the flag is set and the popup is open, the tap closes it. If the flag is set
                // but the popup was closed elsewhere, or the flag is clear, the tap filters and
                // opens it. With no adapter the tap only closes the list.
                boolean isPopup = isPopupShowing();
                boolean isShown = (dropDownShown && !isPopup) ? true : !dropDownShown;
                if (dataAdapter == null || !isShown) {
                    if (isPopup) {
                        dismissDropDown();
                    }
                    dropDownShown = false;
                } else {
                    if (!isPopup) {
                        performFiltering(getText(), 0);
                        showDropDown();
                    }
                    dropDownShown = true;
                }
            }
        });

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dataAdapter != null) {
                    // The adapter is given the text after the selection has been applied.
                    dataAdapter.setCurrentText(getText().toString());
                }

                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(parent, view, position, id);
                }
                dropDownShown = false;
            }
        });
    }


    /**
     * 重载之基类
     */
    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    /**
     * 重载之基类
     */
    @Override
    public <T extends ListAdapter & Filterable>void setAdapter(T mAdapter) {
        // Outside code cannot attach an adapter; the suggestion methods make one and attach it
        // through super.setAdapter.
        throw new RuntimeException("setAdapter was called internally only");
    }

    /**
     * Null arrays are passed on as null lists.
     */
    public void setSuggestionArrays(String[] authors, String[] languages) {
        setSuggestions(
                authors != null ? Arrays.asList(authors) : null,
                languages != null ? Arrays.asList(languages) : null);
    }

    private void createAdapter() {
        dataAdapter = new SuggestionAdapter<String>(getContext(), 0, null, null);
        // Goes to the superclass because this class's setAdapter always throws. The show-all
        // setting chosen earlier is then applied.
        super.setAdapter(dataAdapter);
        dataAdapter.setShowAll(this.showAllAlways);
    }

    public void disable() {
        clearKeyListener();
        setEnabled(false);
    }

    public void clearKeyListener() {
        setKeyListener(null);
    }

    public void setSuggestions(List<String> keys, List<String> values) {
        if (dataAdapter == null) {
            createAdapter();
        }

        dataAdapter.setItems(keys, values);
    }

    public void setSuggestionPair(String key, String value) {
        if (dataAdapter == null) {
            createAdapter();
        }
        // The -1 position is handed to the adapter as it stands.
        dataAdapter.insertItem(key, value, -1);
    }


    public void appendSuggestionPair(String key, String value) {
        if (dataAdapter == null) {
            createAdapter();
        }
        // Passing the current count places the pair after all existing items.
        dataAdapter.insertItem(key, value, dataAdapter.getCount());
    }


    public void setTextFromItem(int i) {
        if (dataAdapter == null) {
            return;
        }

        // A null item becomes an empty string.
        String val = dataAdapter.getItem(i);
        if (val == null) {
            val = "";
        }

        setText(val);
    }

    /**
     * 刷新列表
     */
    public void refreshAdapter() {
        if (dataAdapter != null) {
            dataAdapter.refresh();
        }
    }

    public void setShowAllListAlways(boolean bShow) {
        showAllAlways = bShow;
        // Saved even when no adapter exists yet, so createAdapter can apply it later.
        if (dataAdapter != null) {
            dataAdapter.setShowAll(showAllAlways);
        }
    }

    @Override
    public boolean enoughToFilter() {
        // Filtering is allowed whenever an adapter exists, however short the text, including empty
        // text; this lets the full list open.
        return dataAdapter != null ? true : false;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Gaining focus opens the filtered list at once. Losing focus only clears the flag and
        // does not dismiss the popup here.
        if (focused) {
            if (dataAdapter != null) {
                dataAdapter.setCurrentText(getText().toString());
                performFiltering(getText(), 0);
                showDropDown();
                dropDownShown = true;
            }
        } else {
            dropDownShown = false;
        }
    }

    @Override
    public void setThreshold(int threshold) {
        // Negative values become 0. The value is only stored here and is never passed to the base
        // class.
        this.threshold = threshold < 0 ? 0 : threshold;
    }

    @Override
    public int getThreshold() {
        return this.threshold;
    }

    /**
     * 重载
     */
    @Override
    public void showDropDown() {
        // The anchor's id and width are read on each show, so it must have an id and be laid out
        // by then.
        if (dropDownAnchor != null) {
            setDropDownAnchor(dropDownAnchor.getId());
            setDropDownWidth(dropDownAnchor.getWidth());
        }

        super.showDropDown();
    }

    @Override
    public void dismissDropDown() {

        super.dismissDropDown();
    }

    public void setDropDownRefWidthView(View view) {
        this.dropDownAnchor = view;
    }
}
