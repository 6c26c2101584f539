/*
 * Shows a single list built from a flat array that subclasses return from buildData: each even
 * index holds a String label and the next odd index holds an int type. Rows whose type equals the
 * static selectedType are drawn as plain title rows. Every other row is indented, and clicking it
 * passes its type to onItemClicked. createContentView inflates the layout and then calls
 * setupViews, initList and setupListeners in that order, so buildData first runs while the adapter
 * is being created, before onAdapterSet. refresh rebuilds the array and redraws the list, but only
 * once the adapter exists.
 */
package com.telralor.game.ui.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;

public abstract class ItemListViewFrag extends FragmentRoot {
    /**
     * selectedType
     * 公共变量，标记为标题项的类型值
     */
    public static int selectedType;

    protected ItemAdapter adapter;
    protected View rootView;
    /**
     * Pairs of label and type; an odd last element is ignored by getCount.
     */
    Object data[] = null;


    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.listview_common, null);
        // Runs before initList, so on first creation adapter is still null inside subclass code
        // here.
        setupViews();
        initList();
        setupListeners();
        return rootView;
    }

    /**
     * initList
     * 初始化列表：创建适配器并设置给列表，然后调用 onAdapterSet()
     */
    private void initList() {
        ListView lv = (ListView) rootView.findViewById(R.id.product_game_lv);

        adapter = new ItemAdapter();

        lv.setAdapter(adapter);

        onAdapterSet();
    }

    /**
     * refresh
     * 更新数据
     */
    public void refresh() {
        // Before createContentView has built the list, data is not rebuilt at all.
        if (adapter != null) {
            loadData();

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * refresh(int event)
     * <p>
     * 刷新页面
     */
    @Override
    public void refresh(int event) {
        // Only reruns setupViews; the list data stays as it was.
        setupViews();
    }

    /**
     * setupViews
     * 视图设置
     */
    protected abstract void setupViews();

    private void setupListeners() {
    }

    /**
     * setTitleText(View rv, int position, String title)
     * 设定标题文字
     */
    protected void setTitleText(View rv, int position, String title) {
        TextView tv = (TextView) rv.findViewById(android.support.v4.R.id.text);
        tv.setText(title);
    }

    protected void setIndentedTitle(View rv, int position, String title) {
        TextView tv = (TextView) rv.findViewById(R.id.lv_item_title);
        // The two leading spaces indent item rows under their title.
        tv.setText("  " + title);
    }

    /**
     * loadData
     * 获取数据
     */
    public void loadData() {
        data = buildData();
    }

    protected abstract void onItemClicked(View view, int type);

    /**
     * buildData
     * 构建数据
     *
     * @return 返回构建的数据
     */
    public abstract Object[] buildData();

    protected void onAdapterSet() {
    }

    private class ItemAdapter extends BaseAdapter {

        private static final int TYPE_TITLE = 0;
        private static final int TYPE_ITEM = 1;

        /**
         * ItemAdapter
         * 适配器初始化时获取数据
         */
        public ItemAdapter() {
            loadData();
        }

        @Override
        public int getCount() {
            // For example, an array of 6 elements gives 3 rows, and row 2 reads data[4] and
            // data[5].
            return data == null ? 0 : data.length / 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * getItemViewType(int position)
         * 获取item的视图类型：TYPE_TITLE 标题，TYPE_ITEM 普通项
         */
        @Override
        public int getItemViewType(int position) {
            if (isSelected(position))
                return TYPE_TITLE;
            return TYPE_ITEM;
        }

        /**
         * isSelected(int position)
         * 判断是否为标题项：data[position*2+1] 等于 selectedType 的即为标题
         */
        public boolean isSelected(int position) {
            // The cast needs an Integer at every odd index; any other type throws
            // ClassCastException.
            return (int) data[position * 2 + 1] == selectedType;
        }

        /**
         * getViewTypeCount
         * item的视图要支持两种类别
         */
        @Override
        public int getViewTypeCount() {
            // Two view types make the list reuse title rows only as titles and item rows only as
            // items, so createView's choice of layout stays right for recycled views.
            return 2;
        }


        /**
         * createView(int position)
         * 根据 position 区分标题和item 返回一个新的 view
         */
        private View createView(int position) {
            if (getItemViewType(position) == TYPE_ITEM) {
                return LayoutInflater.from(getActivity()).inflate(
                        R.layout.listview_common_one_item, null);
            } else {
                return LayoutInflater.from(getActivity()).inflate(
                        R.layout.listview_title_item, null);
            }
        }

        /**
         * bindView(View rowView, final int position)
         * 把数据显示到 view 上
         * <p>
         * 标题由 setTitleText 处理，普通项由 setIndentedTitle 处理
         */
        public void bindView(View rowView, final int position) {
            if (getItemViewType(position) == TYPE_TITLE) {
                bindTitleItem(rowView, position, (String) data[position * 2]);
            } else {
                bindClickableItem(
                        rowView,
                        position,
                        (String) data[position * 2],
                        (int) data[position * 2 + 1]);
            }
        }

        /**
         * getView(int position, View convertView, ViewGroup parent)
         * <p>
         * convertView 为空时创建新视图，否则复用
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = createView(position);
            } else {
                view = convertView;
            }
            bindView(view, position);
            return view;
        }

        private void bindClickableItem(View rowView, int position, String title, final int type) {
            // Replaced on every bind, so a reused row always reports the type of the item it now
            // shows.
            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClicked(v, type);
                }
            });
            setIndentedTitle(rowView, position, title);
        }

        private void bindTitleItem(View rowView, int position, String title) {
            // Title rows get no click listener; a recycled title row never had one, because the
            // view types are kept apart.
            setTitleText(rowView, position, title);
        }
    }

}
