/*
 * Wraps a view supplied by a subclass's createView in a full-screen popup and reports how the
 * dialog was closed. The popup and its content view are built once, on the first show or findView
 * call, and then reused. close runs the onPrepareClose hook, dismisses the popup and only then
 * notifies the listener with the close type. The Back key closes the dialog as a cancel only after
 * enableCancel has been called. A string map created on first use lets callers attach values to
 * the dialog.
 */
package com.telralor.game.ui.common;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import java.util.HashMap;

// 基础的dialog.

public abstract class BaseDialog {
	protected Context context;
	
	private DialogPopup popup = null;
	private View contentView = null;
	/**
	 * Off by default, so Back key releases are not handled here until enableCancel sets it.
	 */
	private boolean cancelable = false;
	
	/**
	 * Created on the first put, so get returns null for every key until then.
	 */
	HashMap<String, Object> params;
	
	// 关闭回调
	CloseListener closeListener = null;

	public enum CloseType {
		CloseType_None,
		CloseType_OK,
		CloseType_Cancel,
	}

	public interface CloseListener {
		void onClose(CloseType closeType);
	}

	public BaseDialog(Context paramContext) {
		context = paramContext;
	}
	
	public void setCloseListener(CloseListener listener) {
		closeListener = listener;
	}
	
	public void show(View anchor) {
		ensurePopup().showAtLocationView(anchor, Gravity.CENTER, 0, 0);
	}
	
	public void dismiss() {
		close(CloseType.CloseType_None);
	}
	
	/**
	 * Requires the popup to exist, so show or findView must have run first; the listener hears of
	 * the close only after dismissal.
	 */
	public void close(CloseType type) {
		this.onPrepareClose();

		this.popup.dismiss(0);
	
		if (closeListener != null) {
			closeListener.onClose(type);
		}
	}

	public void enableCancel() {
		this.cancelable = true;
	}

	protected abstract View createView(LayoutInflater inflater);
	
	protected void onPrepareClose() {
	}
	
	private PopupWindowHelper ensurePopup() {
		if (popup != null) {
			return popup;
		}
		
		LayoutInflater inflater =  LayoutInflater.from(context);
		contentView = createView(inflater);
		popup = new DialogPopup(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		popup.setClipToScreen(false);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);

		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts on the key release only, so one Back press closes once; returning false
				// when not cancelable lets the event go on to other handlers.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if (cancelable) {
						close(CloseType.CloseType_Cancel);
						return true;
					} else {
						return false;
					}
				}
				return false;
			}
		});

		return popup;
	}
	
	public class DialogPopup extends PopupWindowHelper {

		public DialogPopup(View contentView, int width, int height, boolean focusable) {
			super(contentView, width, height, focusable);
		}

		@Override
		public void dismiss(int tween) {
			super.dismiss(tween);
		}
	}

	public View findView(int id) {
		if (contentView == null) {
			ensurePopup();
		}
		return contentView.findViewById(id);
	}

	public void put(String key, Object value) {
		if ( params == null ) {
			params = new HashMap<String, Object>();
		}
		params.put( key, value );
	}

	public Object get( String key ) { 
		if ( params == null ) {
			return null;
		}
		return params.get( key );
	}
}
