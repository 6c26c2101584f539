/*
 * Loads and parses the product picture list for a dbno. loadPics sends a request carrying the
 * dbno, parses the reply with parsePics when it succeeds, and passes the result to the queue
 * callback. The request's validity follows callback.isActive.
 */
package com.telralor.game.master.pics;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.ImageUploadQueue;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.util.JsonUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductPics extends ImageUploadQueue.ItemList {
	/**
	 * A reply that does not report success, or one without "pics", gives a ProductPics with items
	 * left unset. Malformed JSON, or a "pics" value that is not an array, gives null.
	 */
	public static ProductPics parsePics(String data) {
		try {
			ProductPics pics = new ProductPics();
			JSONObject json = new JSONObject(data);
			if ( HttpRequest.isSuccess(json) ) {
				Object obj = json.opt("pics");
				if ( obj == null ) return pics;

				pics.items = new Vector<ImageUploadQueue.PicEntry>();
				JSONArray jsa = (JSONArray)obj;
				int count = jsa.length();
				// At most nine pictures are kept: an array of 12 yields its first 9 in order.
				if ( count > 9 ) count = 9;
				for ( int i = 0; i < count; i++ ) {
					JSONObject current = (JSONObject)jsa.get(i);

					ImageUploadQueue.PicEntry p = new ImageUploadQueue.PicEntry();
					// Missing keys use "" as the fallback passed to JsonUtils.getString.
					p.picId = JsonUtils.getString(current, "pic_id", "");
					p.path = JsonUtils.getString(current, "pic_url", "");
					pics.items.add(p);
				}
				return pics;
			}
			return pics;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static boolean loadPics(String dbno, final ImageUploadQueue.QueueCallback callback) {
		String hostPath = String.format("%s/attachment/get_pics_by_dbno", HttpRequest.baseUrl);
		HttpRequest request = new HttpRequest(hostPath, 0);
		request.addParam("dbno", dbno);
		request.executeWithCallback(new ItemCallback() {
			@Override
			public boolean isValid() {
				return callback.isActive();
			}
			@Override
			public void onItem(Object obj, String result, boolean success) {
				ProductPics items = null;
				if ( success ) {
					// A failed request leaves items null, so onResult gets null together with
					// success false.
					items = ProductPics.parsePics(result);
				}
				callback.onResult(items, success, "");
			}
		});
		// True is returned as soon as the request has been issued, before any reply arrives.
		return true;
	}
}
