/*
 * Shows a single order's progress history and lets the worker add a new progress entry made of one
 * picture and some text. setOrder must be called before the view is created, because setupList and
 * loadProgress both read order. setupList builds a header from the order's fields and a footer
 * with the picture picker and the text input. loadProgress fills traces and picPaths from
 * worker_get_dd_state, and TraceAdapter renders them. A picked picture comes back in
 * onActivityResult. submitProgress uploads it with the text and, on success, replaces this screen
 * with SellerOrderActivity.
 */
package com.telralor.game.ui.user.seller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.ImageLoader2;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.FileUploader;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.snapshot.PictureSelectFragment;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDetailFragment extends FragmentRoot {

	/**
	 * Passed to startActivityForResult in the add-picture handler and matched in onActivityResult.
	 */
	public static final int REQUEST_PICK_PICTURE = 4097;

	/**
	 * Kept from createContentView so the header, footer and list rows all use the same inflater.
	 */
	private LayoutInflater inflater;
	private ListView traceList;
	/**
	 * Appended in the same loop as picPaths, so index i in traces and index i in picPaths describe
	 * the same entry.
	 */
	private List<TraceItem> traces = new ArrayList<>();
	private TraceAdapter traceAdapter;

	/**
	 * Must be set through setOrder before createContentView runs; setupList reads order.buyerInfo,
	 * and loadProgress reads order.orderNo.
	 */
	private OrderInfo order;
	private View rootView;
	private EditText progressText;
	private ImageView addPicButton, picPreview;
	/**
	 * Holds the picker's SelectPicKey extra unchanged, so it may contain several paths joined by
	 * ';'.
	 */
	private String picPath;

	@Override
	protected View createContentView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Stored before setupList, which inflates the header and footer with it.
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_schedule_detail,
				container, false);

		initTitleBar();
		// setupList must come first, because the loadProgress callback calls notifyDataSetChanged
		// on traceAdapter.
		setupList();
		loadProgress();
		return rootView;
	}

	private void setupList() {

		rootView.findViewById(R.id.seller_dd_update_process).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String text = progressText.getText().toString().trim();
						// Both a picked picture and non-blank text are required; text of "   "
						// trims to an empty string, so a prompt is shown and nothing is uploaded.
						if(picPath == null || picPath.length() <= 0 || text.length() == 0) {
							ToastUtils.showToast(getContext(), "请上传进度图并输入进度文本");
							return;
						}

						submitProgress();
					}
				});

		traceList = (ListView) rootView.findViewById(R.id.rvTrace);
		traceAdapter = new TraceAdapter();
		View headerView = inflater.inflate(R.layout.item_headview, null);
		TextView title = (TextView) headerView
				.findViewById(R.id.tv_schedule_title);
		TextView subTitle = (TextView) headerView
				.findViewById(R.id.tv_schedule_subtitle);
		TextView startTime = (TextView) headerView
				.findViewById(R.id.tv_schedule_starttime);
		TextView endTime = (TextView) headerView
				.findViewById(R.id.tv_schedule_endtime);
		TextView orderNum = (TextView) headerView
				.findViewById(R.id.tv_schedule_ordernum);
		TextView timeRemaining = (TextView) headerView
				.findViewById(R.id.tv_schedule_time_remaining);
		title.setText(order.buyerInfo.region + "-" + order.buyerInfo.server);
		subTitle.setText(order.title);
		// Concatenating with "" converts each value to its string form, whatever its declared
		// type.
		startTime.setText(order.ddBeginDate + "");
		endTime.setText(order.ddEndDate + "");
		orderNum.setText(order.orderNo);
		timeRemaining.setText(order.finish + "");
		View footerView = inflater.inflate(R.layout.foot_addupload_pic, null);
		addPicButton = (ImageView) footerView
				.findViewById(R.id.iv_addLoadingPic);
		picPreview = (ImageView) footerView.findViewById(R.id.iv_showLoadingPic);
		progressText = (EditText) footerView.findViewById(R.id.et_inPutSchText);


		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		traceList.addHeaderView(headerView);
		traceList.addFooterView(footerView);
		traceList.setAdapter(traceAdapter);
		addPicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = CommonFragmentActivity
						.createIntent(getActivity(),
								PictureSelectFragment.class
										.getName());
				// Limits the picker to a single picture.
				intent.putExtra(
						"SelectPicLimitKey",
						1);
				startActivityForResult(intent,
						REQUEST_PICK_PICTURE);
			}
		});
	}

	private void submitProgress() {
		// Reads the input again rather than taking it from the click handler; the click handler
		// has already checked that it is not blank.
		String text = progressText.getText().toString().trim();
		showLoading(true, false);
		FileUploader uploader = new FileUploader();
		uploader.setUploadUrl(HttpRequest.baseUrl
				+ "/state/update_dd_state");
		uploader.addParam("orderno", order.orderNo);
		uploader.addParam("dd_state", text);
		uploader.addFile(picPath);
		uploader.setMaxSize(800 * 1024);
		uploader.startWithCallback(new FileUploader.UploadCallback() {

			@Override
			public boolean isActive() {
				return ScheduleDetailFragment.this.isActive();
			}

			@Override
			public void onResult(Object requestObj, boolean bSuccess,
						  String content) {
				// Hidden before either branch, so the loading state ends on success and on failure
				// alike.
				showLoading(false, false);
				if (bSuccess) {
					// Finishes the hosting activity and starts SellerOrderActivity with pagetype 1
					// and Seller_Identify_Key 1.
					getActivity().finish();
					Intent intent = new Intent(getActivity(),
							SellerOrderActivity.class);
					intent.putExtra("pagetype", 1);
					intent.putExtra("Seller_Identify_Key",
							1);
					startActivity(intent);
				} else {
					String errorMessage = HttpRequest
							.getErrorMessage(null, content, "");
					ToastUtils.showToast(getContext(), errorMessage);

				}
			}
		});
	}

	private void loadProgress() {
		showLoading(true, false);

		String url = String.format("%s/state/worker_get_dd_state", HttpRequest.baseUrl);
		HttpRequest request = new HttpRequest(url, 1);
		request.addParam("orderno", order.orderNo);
		request.executeWithCallback(new HttpRequest.HttpCallback() {
			@Override
			public boolean isValid() {
				return isActive();
			}

			@Override
			public void onResult(Object requestObj, String strErrorMsg,
						  JSONObject jsonObj, boolean bSuccess) {
				if (bSuccess == true) {
					try {
						// A missing "items" key makes get throw JSONException; the trace entries
						// added before the exception are kept.
						JSONArray l_objJson = (JSONArray) jsonObj
								.get("items");
						if (l_objJson != null && l_objJson.length() > 0) {
							for (int i = 0; i < l_objJson.length(); i++) {
								JSONObject item = l_objJson
										.getJSONObject(i);
								String dd_state = JsonUtils.getString(item,
										"dd_state");
								String create_time = JsonUtils
										.getString(item, "create_time");
								String dd_url_picture = JsonUtils
										.getString(item, "dd_url_picture");
								TraceItem traceItem = new TraceItem(
										dd_state, create_time, dd_url_picture);
								traces.add(traceItem);
								// Keeps picPaths parallel to traces for the full-screen image
								// viewer.
								picPaths.add(dd_url_picture);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// On success, loading is hidden and the list redrawn even if parsing stopped
					// early; the failure branch instead hides loading and shows the server's error
					// message.
					showLoading(false, false);
					traceAdapter.notifyDataSetChanged();
				} else {
					showLoading(false, false);
					String errorMessage = HttpRequest
							.getErrorMessage(jsonObj, strErrorMsg, "");
					ToastUtils.showToast(getContext(), errorMessage);
				}
			}
		});
	}

	public void setOrder(OrderInfo order) {
		this.order = order;
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		// A result is used only if the intent is non-null, the request code matches and the result
		// is RESULT_OK.
		if (null != data) {
			if (requestCode == REQUEST_PICK_PICTURE
					&& resultCode == Activity.RESULT_OK) {
				String picpath = data
						.getStringExtra("SelectPicKey");
				// For example, "a.jpg" splits into one element and gets a preview, while
				// "a.jpg;b.jpg" is stored whole with no preview.
				String[] picpahs = picpath.split(";");
				setPicPath(picpath);
				if (null != picpahs && picpahs.length == 1)
					ImageLoader2.displayImage(picpahs[0], picPreview, false);
			}
		}
	}

	private void setPicPath(final String picPath) {
		this.picPath = picPath;
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// Builds the title bar with an empty title and no right button; refresh repeats this.
		LoadingDialog ld = new LoadingDialog(getActivity());
		ld.setTitle("");
		ld.setCancelable(true);
		ld.showRightButton(false);
	}

	@Override
	public void refresh(int mode) {
		initTitleBar();
	}

	class TraceViewHolder {
		TextView titleView;
		TextView timeView;
		ImageView picView;
	}

	class TraceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return traces.size();
		}

		@Override
		public Object getItem(int position) {
			// Placeholder values; getView reads traces by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TraceViewHolder holder;
			// A row is inflated only when no recycled view is supplied; its holder rides in the
			// view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_trace, null);
				holder = new TraceViewHolder();
				convertView.setTag(holder);
			} else {
				holder = (TraceViewHolder) convertView.getTag();
			}
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tvAcceptTitle);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.tvAcceptTime);
			holder.picView = (ImageView) convertView
					.findViewById(R.id.ivAcceptTitle);

			holder.titleView.setText(traces.get(position).state);
			holder.timeView.setText(traces.get(position).createTime);
			ImageLoader2.displayImage(traces.get(position).pictureUrl, holder.picView, true);
			// Tapping a row's picture opens the full picture list from picPaths, starting at that
			// row's index.
			holder.picView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoadingImageView.showImageList(ScheduleDetailFragment.this, picPaths, position, false);
				}
			});

			return convertView;
		}

	}

	private ArrayList<String> picPaths = new ArrayList<>();

	/**
	 * state and createTime are private, but the enclosing fragment can still read them because the
	 * class is nested inside it.
	 */
	public class TraceItem {
		private String state;
		private String createTime;
		String pictureUrl;

		public TraceItem(String state, String createTime
		, String pictureUrl) {
			super();
			this.createTime = createTime;
			this.state = state;
			this.pictureUrl = pictureUrl;
		}
	}

}
