/*
 * Lists the screenshot slots of one order and opens the edit screen for a chosen slot. initList
 * clears items and requests the order's screenshot list. On reply, each entry is parsed into a
 * GameSnapState holding one Screenshot, and then loading is hidden and the list refreshed.
 * buildData and setIndentedTitle turn items into list rows, and onItemClicked decides whether the
 * edit screen opens editable. setOrderInfo must be called before the view is created, since
 * initList reads the order number.
 */
package com.telralor.game.ui.user.order.gamesnap;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.ImageUploadQueue;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.ui.common.ItemListViewFrag;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 全程截图列表
 */
public class GameSnapItemsFrag extends ItemListViewFrag {
	
	OrderInfo orderInfo;
	/**
	 * When true, forces view-only editing whatever the order state.
	 */
	boolean readOnly;
	
	/**
	 * Each element holds exactly one Screenshot, as built by addItem; buildData and onItemClicked
	 * read index 0 of it.
	 */
	ArrayList<GameSnapState> items = new ArrayList<GameSnapState>();
	
	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}
	
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public Object[] buildData() {
		// Rows are flattened as a title followed by a 1-based number, so two items give [title0,
		// 1, title1, 2]. An empty list yields null rather than an empty array.
		int size = items.size();
		if (size == 0) {
			return null;
		}
	
		final Object[] values = new Object[size * 2];
		
		for(int i = 0; i < size; i++) {
			GameSnapState item = items.get(i);
			values[i * 2] = item.screenshots.get(0).title;
			values[i * 2 + 1] = i + 1; 
		}
		
		return values;
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.createContentView(inflater, container, savedInstanceState);

		initList();
		return view;
	}

	@Override
	protected void setupViews() {
        LoadingDialog loadingDlg = new LoadingDialog(getActivity());
        loadingDlg.setTitle("");
        loadingDlg.show();
        loadingDlg.setCancelable(false);
	}
	
	@Override
	public void refresh(final int requestCode) {
		setupViews();
		
		if (requestCode == 0) { // 刷新列表
			// Only request code 0 reloads from the server; any other code only shows the dialog.
			initList();
		}
	}
	
	private void initList() {
		showLoading(true, false);
		// Clearing first keeps a reload from duplicating rows.
		items.clear();

		String url = HttpRequest.baseUrl + "/order/list_game_screenshot";
		HttpRequest req = new HttpRequest(url, 1);
		req.addParam("orderno", orderInfo.orderNo);

        req.submit(new ItemCallback() {

            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onItem(Object tag, String item, boolean success) {
            	// Loading is hidden and the list refreshed whether or not the request succeeded;
            	// on failure the list stays empty.
            	if (success) {
                	parseSnaps(item);
            	}
            	
                setupListeners();
            }
        });
	}
	
	private void setupListeners() {
		showLoading(false, false);
		refresh();
	}
	
	private boolean parseSnaps(String item) {
		try {
            JSONObject json = new JSONObject(item);

            // Returns true on a server success even when items is missing or not an array. A JSON
            // error or a failure status returns false, and items added before a parse error remain
            // in the list.
            if (HttpRequest.isSuccess(json)) {
            	Object array = json.opt("items");
            	if (array instanceof JSONArray) {
            		JSONArray items = (JSONArray) array;
                	int size = items.length();
                	for(int i = 0; i < size; i++) {
                		JSONObject obj = (JSONObject) items.get(i);
                		addItem(obj);
                	}
            	}

                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
	}
	
	private void addItem(JSONObject obj) {
		GameSnapState item = new GameSnapState();
		String url = JsonUtils.getString(obj, "screenshot_url");
		String title = JsonUtils.getString(obj, "title"); 
		String key = JsonUtils.getString(obj, "pic_id"); 
		// Entries without a pic_id are dropped, since the key identifies the slot when uploading.
		if (key.length() == 0) {
			return;
		}
		GameSnapState.Screenshot screenshot = new GameSnapState.Screenshot();
		screenshot.title = title;
		screenshot.key = key;
		screenshot.url = url;
		ImageUploadQueue.PicEntry entry = null;
        // A picture entry is only added when the server already has a url, so a slot without a
        // picture contributes no entry.
        if (url.length() > 0) {
        	entry = new ImageUploadQueue.PicEntry();
            entry.picId = JsonUtils.getString(obj, "pic_id");
            entry.path = url;
        } 
        item.screenshots.add(screenshot);
        if (entry != null) {
        	item.add(entry);
        }
        items.add(item);
	}
	
	@Override
	protected void setIndentedTitle(View view, int position, String title) {
		TextView labelView = (TextView) view.findViewById(R.id.lv_item_title);
		labelView.setText("  " + title);
		
		TextView countView = (TextView) view.findViewById(R.id.lv_item_subtitle);
		countView.setVisibility(View.VISIBLE);
		GameSnapState item = items.get(position);
		// Shows the item's picture count in brackets, for example "(1)" for an uploaded slot and
		// "(0)" for an empty one.
		countView.setText("(" + item.size() + ")");
	}
	
	@Override
	protected void onItemClicked(View convertView, final int position) {
		boolean canEdit = !readOnly;
		
		// 只有订单状态为1或2时才能修改
		if (orderInfo.state != 1 && 
				orderInfo.state != 2) {
			canEdit = false;
		}
		
		// Click positions are one ahead of items, so position 1 opens items[0].
		GameSnapState snapInfo = items.get(position - 1);
		if (snapInfo == null) {
			return;
		}
		
		int count = snapInfo.size();
		// A view-only slot with no picture has nothing to show, so the click is ignored.
		if (!canEdit && count == 0) {
			return;
		}
		
		String title = snapInfo.screenshots.get(0).title;

		GameSnapEditFgt fgt = new GameSnapEditFgt();
		fgt.setOrderNoAndEditable(orderInfo.orderNo, canEdit);
		fgt.setHint(title);
		// Each slot takes a single picture.
		fgt.setMaxPicCount(1);
		fgt.setSnapInfo(snapInfo);
		FragmentNavigator.showFragment(this, fgt, 0, false);
	}
}
