/*
 * Backs an autocomplete list with key/value pairs, keeping the full list in entries and the
 * visible rows in shown. setItems, insertItem and refresh rebuild shown from entries directly. The
 * Filter builds its result on a worker thread and swaps shown in publishResults. Each row shows
 * the value (or the key when there is no value), adds the key as a second line when both exist and
 * differ, and highlights the row equal to the current input text. getItem returns that displayed
 * text, so picking a row fills in the value.
 */
package com.telralor.game.ui.main;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.telralor.game.esports.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * SuperAutoComplete 的候选项: 每项由键(提示, 如拼音缩写)和值(显示的文字)组成, 只有一方时用那一方.
 * 选中后填入的是值; 输入文字时按值或键过滤, showAll 时总是列出全部
 */
public class SuggestionAdapter<T> extends BaseAdapter implements Filterable {

    private static class Entry<T> {
        final T key;
        final T value;

        Entry(T key, T value) {
            this.key = key;
            this.value = value;
        }

        T text() {
            return value != null ? value : key;
        }

        // 键和值都有且不同时, 键作为副标题
        T hint() {
            return (value != null && key != null && !key.equals(value)) ? key : null;
        }
    }

    private final Context context;
    private final List<Entry<T>> entries = new ArrayList<Entry<T>>();
    /**
     * Replaced by a new list on each change rather than edited in place.
     */
    private List<Entry<T>> shown = new ArrayList<Entry<T>>();
    private String currentText = "";
    private boolean showAll = false;
    private Filter filter;

    public SuggestionAdapter(Context context, int resource, List<T> keys, List<T> values) {
        this.context = context;
        fill(keys, values);
        // Starts with every entry shown.
        shown = new ArrayList<Entry<T>>(entries);
    }

    private void fill(List<T> keys, List<T> values) {
        entries.clear();
        // Keys and values are paired by index, and the shorter or null list is padded with null.
        // For example, keys [a,b,c] and values [x] give (a,x), (b,null), (c,null).
        int count = Math.max(keys != null ? keys.size() : 0, values != null ? values.size() : 0);
        for (int i = 0; i < count; i++) {
            T key = (keys != null && i < keys.size()) ? keys.get(i) : null;
            T value = (values != null && i < values.size()) ? values.get(i) : null;
            entries.add(new Entry<T>(key, value));
        }
    }

    public void setItems(List<T> keys, List<T> values) {
        fill(keys, values);
        showEntries(entries);
    }

    /**
     * 加入一项
     * @param index 位置; 小于0时加在最前面
     */
    public void insertItem(T key, T value, int index) {
        Entry<T> entry = new Entry<T>(key, value);
        if (index < 0) {
            entries.add(0, entry);
        } else {
            // An index past the end is clamped so the entry is appended; index 10 on 3 entries
            // inserts at 3.
            entries.add(Math.min(index, entries.size()), entry);
        }
        // Any filtered view is dropped and the full list shown again.
        showEntries(entries);
    }

    /** 清空候选项 */
    public void refresh() {
        entries.clear();
        showEntries(entries);
    }

    /** 输入框当前的文字, 列表中与之相同的项突出显示 */
    public void setCurrentText(String text) {
        currentText = text == null ? "" : text;
        // Only recolours the rows; it does not filter again.
        notifyDataSetChanged();
    }

    public void setShowAll(boolean showAll) {
        // Read on the next filter pass; setting it does not change what is shown now.
        this.showAll = showAll;
    }

    private void showEntries(List<Entry<T>> list) {
        shown = new ArrayList<Entry<T>>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        if (position < 0 || position >= shown.size()) {
            return null;
        }
        return shown.get(position).text();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Entry<T> entry = shown.get(position);
        String text = entry.text() == null ? "" : entry.text().toString();

        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(text);
        // Empty text is never highlighted, even when the input is empty too.
        boolean current = text.length() > 0 && text.equals(currentText);
        textView.setTextColor(ContextCompat.getColor(context, current ? R.color.btn_blue : R.color.accountmanage_black));

        TextView hintView = (TextView) view.findViewById(android.R.id.text2);
        T hint = entry.hint();
        hintView.setText(hint == null ? "" : hint.toString());
        // The second line collapses when there is no separate key.
        hintView.setVisibility(hint == null ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SuggestionFilter();
        }
        return filter;
    }

    private class SuggestionFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Works on a copy of entries and returns that copy or a subset, so publishResults
            // never makes shown the same list as entries.
            List<Entry<T>> source = new ArrayList<Entry<T>>(entries);
            List<Entry<T>> result;
            if (showAll || constraint == null || constraint.length() == 0 || isEntryText(source, constraint)) {
                // 没有输入, 或文字就是已选中的一项(选择框): 列出全部
                result = source;
            } else {
                // A case-insensitive substring match in the default locale, against the value and
                // then the key. For example, the input "zs" keeps an entry whose key is "ZS" even
                // if its value does not contain it.
                String prefix = constraint.toString().toLowerCase(Locale.getDefault());
                result = new ArrayList<Entry<T>>();
                for (Entry<T> entry : source) {
                    if (matches(entry.value, prefix) || matches(entry.key, prefix)) {
                        result.add(entry);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = result;
            results.count = result.size();
            return results;
        }

        private boolean isEntryText(List<Entry<T>> source, CharSequence constraint) {
            for (Entry<T> entry : source) {
                // An exact, case-sensitive comparison with the displayed text.
                if (entry.text() != null && entry.text().toString().equals(constraint.toString())) {
                    return true;
                }
            }
            return false;
        }

        private boolean matches(T item, String prefix) {
            return item != null && item.toString().toLowerCase(Locale.getDefault()).contains(prefix);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swapped in on the main thread, replacing any list set by setItems or insertItem
            // while the filter ran.
            shown = (List<Entry<T>>) results.values;
            notifyDataSetChanged();
        }
    }
}
