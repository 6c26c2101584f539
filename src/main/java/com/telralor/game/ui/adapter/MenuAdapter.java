/*
 * Shows each GamesListData in the given list as one text row in a menu list, writing only its
 * name. Rows are recycled through a MenuViewHolder kept in the row's tag, so the title view is
 * looked up once per inflated row rather than on every bind.
 */
package com.telralor.game.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.ui.bean.GamesListData;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<GamesListData> items;

	public MenuAdapter(Context context, List<GamesListData> items) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MenuViewHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false lets the row take layout params from the list
			// without being added to it here.
			convertView = inflater.inflate(R.layout.menudrawer_item, parent,
					false);
			holder = new MenuViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (MenuViewHolder) convertView.getTag();

		}

		GamesListData item = items.get(position);
		holder.title.setText(item.name);

		return convertView;
	}

	class MenuViewHolder {
		TextView title;
	}

}
