package com.telralor.game.ui.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 功能：Adapter基类.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	/** 上下文. */
	protected Context context;

	/** 数据. */
	protected List<T> items;

	/** item的布局文件. */
	protected final int layoutRes;

	/** 打气筒，用来将xml转换成view. */
	protected LayoutInflater inflater;

	/**
	 * 构造函数.
	 * @param context  上下文
	 * @param items   数据
	 * @param layoutRes   item的布局文件
	 */
	public BaseListAdapter(Context context, List<T> items, int layoutRes) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		// The list is held, not copied; addItem and removeItem change the caller's list.
		this.items = items;
		this.layoutRes = layoutRes;
	}

	/**
	 * 获取当前数据长度.
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * 获取指定位置的数据对象.
	 * @param position  对象位置
	 */
	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	/**
	 * 获取指定位置item的id.
	 * @param position  指定位置
	 */
	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when rows are inserted or removed above it.
		return position;
	}

	/**
	 * 具体展现的item，完成对数据和布局的绑定.
	 * @param position			在列表位置
	 * @param convertView		可优化的convertView
	 * @param parent			父布局容器
	 * @return					item视图
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = obtainHolder(position, convertView, parent);

		bindView(position, holder, getItem(position));

		return holder.getConvertView();
	}

	/**
	 * 获得ViewHolder.
	 * @param pos				在列表位置
	 * @param convertView		可优化的convertView
	 * @param parent			父布局容器
	 * @return					viewholder
	 */
	private ViewHolder obtainHolder(int pos, View convertView, ViewGroup parent) {
		return ViewHolder.obtain(context, convertView, parent, layoutRes, pos);
	}

	/**
	 * 子类必须实现此方法.  根据布局模板与数据绑定
	 * @param pos   位置
	 * @param holder   绑定的布局
	 * @param item     数据
	 */
	public abstract void bindView(int pos, ViewHolder holder, T item);

	/**
	 * 由View获取相应的数据对象.
	 * @param view   获取数据对象所在的view
	 */
	public T getItemFromView(View view) {
		// The view must be a row root from getView; the position is the one it was last bound to.
		ViewHolder holder = ViewHolder.fromView(view);
		if (holder != null) {
			return getItem(holder.getPosition());
		} else {
			return null;
		}
	}

	public ViewHolder getHolder(View view) {
		ViewHolder holder = ViewHolder.fromView(view);
		return holder;
	}

	/**
	 * 添加数据.
	 * @param pos		添加到列表的位置
	 * @param item		数据对象
	 */
	public void addItem(int pos, T item) {
		// -1 or any index at or past the end appends; with size 3, pos 5 adds at index 3. Other
		// negatives reach List.add and throw.
		if (pos == -1 || pos >= items.size()) {
			items.add(item);
		} else {
			items.add(pos, item);
		}
	}

	/**
	 * 移除数据.
	 */
	public void removeItem(int pos) {
		// Neither method notifies the list view; call notifyDataSetChanged afterwards.
		items.remove(pos);
	}
}
