/*
 * Caches a list row's inflated view and the child views looked up in it, and records which list
 * position the row currently shows. obtain inflates a new row and stores the holder as that view's
 * tag when no recycled view is given; otherwise it reads the holder back from the tag and only
 * updates the position. fromView reads the same tag to map a row view back to its holder.
 */
package com.telralor.game.ui.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 功能：每个View的ViewHolder.
 */
public class ViewHolder {

	/** 保存该holder对应的convertView. */
	private View convertView;

	/** 保存预查找的组件. */
	private final SparseArray<View> views;

	private int position;

	/**
	 * 构造函数.
	 */
	private ViewHolder(Context context, ViewGroup parent, int layoutRes, int position) {
		this.position = position;
		this.views = new SparseArray<View>();

		convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
		convertView.setTag(this);
	}

	/**
	 * 如果convertView为空，就新建一个holder并设置ttag.  反之直接返回tag
	 * @param context			上下文
	 * @param convertView			convertView
	 * @param parent				父布局
	 * @param layoutRes				布局
	 * @param position				位置
	 * @return						ViewHolder
	 */
	public static ViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutRes, int position) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder(context, parent, layoutRes, position);
		} else {
			// A recycled view must have been made here, since its tag is cast straight back to
			// ViewHolder.
			holder = (ViewHolder) convertView.getTag();
			holder.position = position;
		}
		return holder;
	}

	/**
	 * 根据View返回holder
	 */
	public static ViewHolder fromView(View view) {
		return (ViewHolder) view.getTag();
	}

	/**
	 * 返回该Holder对应的convertView.
	 */
	public View getConvertView() {
		return convertView;
	}

	/**
	 * 根据id查找,支持多级查找，返回泛型，使用时不用类型转换
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		View view = views.get(id);
		// A null result from findViewById is also stored, so a missing id is looked up again on
		// every call.
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		return (T) view;
	}

	/**
	 * 为某个textview设置文本.
	 * @param id			id
	 * @param text			text
	 */
	public ViewHolder setText2(int id, String text) {
		TextView tv = getView(id);
		tv.setText(text);
		return this;
	}

	public int getPosition() {
		return position;
	}
}
