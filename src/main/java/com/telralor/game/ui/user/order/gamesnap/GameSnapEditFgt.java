/*
 * Lets the user view or add game screenshots for one order and upload them. The setters must run
 * before the view is created, because initPicker reads snapInfo, maxPicCount and editable to fill
 * the picture panel and to hide the add button. When editable, the confirm button hands the
 * panel's paths and snapInfo to ScreenshotUploader. That uploader posts to the order screenshot
 * endpoint and writes each uploaded path into a free screenshot slot of snapInfo. When read-only,
 * confirm only goes back, and the count label follows the panel through its count listener.
 */
package com.telralor.game.ui.user.order.gamesnap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.FileUploader;
import com.telralor.game.master.ImageUploadQueue;
import com.telralor.game.master.NetworkRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.PicturePanel;

/*
 * 编辑游戏截图
 */
public class GameSnapEditFgt extends FragmentRoot {

	String orderNo;
	String hint = "";
	int maxPicCount = 1;
	/**
	 * Shared with ScreenshotUploader: its screenshots list decides which key each upload is sent
	 * under, and the uploader writes upload paths into their url fields.
	 */
	GameSnapState snapInfo;
	/**
	 * When false, the add button is hidden, the panel is view-only and confirm only navigates
	 * back.
	 */
	boolean editable = true;

	View rootView;
	PicturePanel picker;
	Button addPicButton;

	public void setOrderNoAndEditable(String orderNo, boolean editable) {
		this.orderNo = orderNo;
		this.editable = editable;
	}

	public void setHint(String title) {
		hint = title;
	}

	public void setSnapInfo(GameSnapState item) {
		snapInfo = item;
	}

	public void setMaxPicCount(int count) {
		maxPicCount = count;
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.edit_game_snap_info, null);
		
		showLoadingDialog();
		// initPicker must run before bindListeners, which uses the addPicButton and picker set up
		// there.
		initPicker();
		bindListeners();
		return rootView;
	}
	
	void showLoadingDialog() {
        LoadingDialog loadingDlg = new LoadingDialog(getActivity());
        loadingDlg.setTitle(hint);
        loadingDlg.show();
        loadingDlg.setCancelable(false);
	}

	@Override
	public void refresh(final int requestCode) {
		showLoadingDialog();
	}

	private void initPicker() {
		picker = new PicturePanel();
		picker.bind(this, rootView);
		picker.setMaxCount(maxPicCount);
		addPicButton = (Button) rootView.findViewById(R.id.product_addpic_btn);

		if (snapInfo != null) {
			// The count label is set by the explicit showPicCount call below, since the count
			// listener is only attached later in bindListeners.
			picker.setImagesQuiet(snapInfo.getPaths());
			showPicCount(snapInfo.size());
		}
		
		if (!this.editable) {
			addPicButton.setVisibility(View.GONE);
		}
	}

	private void bindListeners() {

		Button btnCommit;
		btnCommit = (Button) rootView.findViewById(R.id.btn_ok);
		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GameSnapEditFgt.this.editable) {
					uploadScreenshots();
				} else {
					getActivity().onBackPressed();
				}

			}
		});
		if (editable) {
			addPicButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					picker.openPicker();
				}
			});
		} else {
			picker.setViewOnly(true);
		}
		

		picker.setCountListener(new PicturePanel.PictureCountListener() {

			@Override
			public void onCountChanged(int count) {
				showPicCount(count);
			}
		});

	}

	void showPicCount(int picCount) {
		// Any positive count shows the number, so 1 shows "1"; zero or less shows the no-picture
		// message instead.
		if (picCount > 0) {
			((TextView) rootView.findViewById(R.id.product_pic_countInfo)).setText(picCount + "");
			addPicButton.setText("");
		} else {
			addPicButton.setText("");
			((TextView) rootView.findViewById(R.id.product_pic_countInfo)).setText("当前没有图片");
		}
	}
	
	private void uploadScreenshots() {
		String[] paths = picker.imageUris;
		// Compares against the stored picture count: with 1 stored screenshot and 0 paths the
		// upload is refused, while equal or larger counts proceed.
		int originSize = snapInfo == null ? 0 : snapInfo.size();
		int size = paths == null ? 0 : paths.length;
		if (originSize > size) {
			// 不支持删除图片
			ToastUtils.showToast(getActivity(), "不支持删除图片!");
			return;
		}

		showLoading(true, false);
		
		ScreenshotUploader uploader = new ScreenshotUploader();
		// The uploader reads snapInfo and orderNo from this fragment while it runs, so both must
		// stay set until onEnd.
		uploader.setSource(snapInfo);
		uploader.addPaths(paths);
		uploader.start(new ImageUploadQueue.QueueListener() {

			@Override
			public void onBegin() {
			}
			
			@Override
			public boolean onItemResult(int result, String msg, int start,
					boolean haveNext, String path) {
				// Only result code 3 returns true; every other code returns false.
				if (result == 3) {
					return true;
				}
				return false;
			}
			
			@Override
			public void onEnd() {
				// When the queue ends, this hides the loading state and leaves the screen; nothing
				// here checks the per-item results.
				showLoading(false, false);
				getActivity().onBackPressed();
			}

			@Override
			public boolean isActive() {
				return GameSnapEditFgt.this.isActive();
			}
		});
	}
	
	class ScreenshotUploader extends ImageUploadQueue {

		@Override
		protected NetworkRequest createRequest(String[] paths, int start) {
			// Resets url to empty on each screenshot whose key matches one of the first start
			// paths, so getExtraId treats those slots as free again. With start 0 the inner loop
			// never runs and nothing changes.
			int count = snapInfo == null ? 0 : snapInfo.screenshots.size();
			for(int i = 0; i < count; i++) {
				GameSnapState.Screenshot item = snapInfo.screenshots.get(i);
				for(int j = 0; j < start; j++) {
					if (item.key.equals(paths[j])) {
						item.url = "";
						break;
					}
				}
			}
			return null;
		}

		@Override
		public FileUploader createUploader() {
			// Every upload goes to the order screenshot endpoint with the order number as the
			// orderno parameter and login checking turned on.
			String url = String.format("%s/order/upload_game_screenshot", HttpRequest.baseUrl);
			FileUploader fileUpload = new FileUploader();
	        fileUpload.setUploadUrl(url);
	        fileUpload.setCheckLogin(true);
	        fileUpload.addParam("orderno", orderNo);
	        return fileUpload;
		}
		
		@Override
		protected String getExtraId(String path) {
			// Slots are filled in list order. If snapInfo is null or every url is already set, an
			// empty key is returned. Example: with urls ["x", ""] the path lands in the second
			// slot and that slot's key is returned.
			int count = snapInfo == null ? 0 : snapInfo.screenshots.size();
			for(int i = 0; i < count; i++) { // 把路径交给第一个还没有地址的截图, 返回它的key
				GameSnapState.Screenshot item = snapInfo.screenshots.get(i);
		        if (item.url.length() == 0) {
		        	item.url = path;
		        	return item.key;
		        }
			}
			return "";
		}
	}

}
