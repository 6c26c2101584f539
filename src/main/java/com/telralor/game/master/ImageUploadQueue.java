/*
 * Brings a server-side picture list in line with a new list of local paths. source holds the
 * current pictures and paths holds the wanted ones. computeDiff splits the difference into a
 * delete batch and a list of uploads. start counts the pending operations and drives processNext,
 * which first sends all deletions in one request from createRequest. It then uploads one item at a
 * time through a FileUploader from createUploader. Each result goes through notifyResult, which
 * forwards it to the QueueListener and either moves to the next item or calls onEnd.
 */
package com.telralor.game.master;

import com.telralor.game.chongnengbase.StorageUtils;
import com.telralor.game.master.image.ImageCompressor;
import com.telralor.game.master.pics.ProductPics;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 上传队列
 */
public abstract class ImageUploadQueue {
	QueueListener listener;
	ItemList source;
	/**
	 * Old pictures to remove, all sent together in one request.
	 */
	Vector<PendingItem> toDelete = new Vector<PendingItem>();
	Vector<PendingItem> toUpload = new Vector<PendingItem>();

	/**
	 * Wanted local paths, matched against source by exact string equality.
	 */
	Vector<String> paths = new Vector<String>();

	public interface QueueCallback {
		void onResult(ProductPics sender, boolean success, String message);

		boolean isActive();
	}

	public static class PicEntry {
		public String path, picId;
	}

	public static class ItemList {
		protected Vector<PicEntry> items;

		public int size() {
			return items == null ? 0 : items.size();
		}

		public void clear() {
			if (items != null) {
				items.clear();
			}
		}

		public void add(PicEntry pic) {
			if (items == null) {
				items = new Vector<PicEntry>();
			}

			items.add(pic);
		}

		public PicEntry get(int index) {
			if (index < 0 || index >= size()) {
				return null;
			}

			return items.get(index);
		}

		public String[] getPaths() {
			int size = size();
			// An empty list yields null, not an empty array.
			if (size == 0) {
				return null;
			}

			String[] data = new String[size];
			for (int i = 0; i < size; ++i) {
				data[i] = items.get(i).path;
			}

			return data;
		}
	}

	class PendingItem {
		String path = "", picId = "";
		int type = TYPE_ADD;
	}

	public static final int TYPE_ADD = 1;
	public static final int TYPE_REMOVE = 2;
	public static final int TYPE_REPLACE = 3;
	int pendingCount;

	class UploadResult {
		int index;
		boolean success;
		String message;
	}

	Vector<UploadResult> results = new Vector<UploadResult>();

	public interface QueueListener {
		void onBegin();

		void onEnd();

		boolean isActive();

		boolean onItemResult(int type, String pathOrId, int count,
				boolean success, String message);
	}

	public void setSource(ItemList l) {
		source = l;
	}

	public void addPaths(String[] paths) {
		if (paths != null) {
			for (int i = 0; i < paths.length; ++i) {
				this.paths.add(paths[i]);
			}
		}
	}

	private void computeDiff() {
		toDelete.clear();
		toUpload.clear();

		int oldSize = source == null ? 0 : source.size();
		int newSize = paths.size();

		// With exactly one old and one new picture, a changed path becomes a single TYPE_REMOVE
		// upload that carries the old picId and the new path, rather than a delete plus an add.
		if (oldSize == newSize && newSize == 1) {
			String oldPath = source.get(0).path;
			String newPath = paths.get(0);

			if (oldPath.equals(newPath)) {
				return;
			}

			PendingItem item = new PendingItem();
			item.path = newPath;
			item.type = ImageUploadQueue.TYPE_REMOVE;
			item.picId = this.source.get(0).picId;
			toUpload.add(item);
			return;
		}

		// Maps each old path to its index; if source repeats a path, only its last index is kept.
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < oldSize; ++i) {
			map.put(source.get(i).path, i);
		}

		for (int i = 0; i < newSize; ++i) {
			String path = paths.get(i);
			// Matched paths leave the map, so a repeated new path counts as new the second time:
			// old [a] and new [a, a] give one TYPE_ADD for a.
			if (map.get(path) != null) {
				map.remove(path);
			} else {
				// new path
				PendingItem item = new PendingItem();
				item.path = paths.get(i);
				item.type = TYPE_ADD;
				toUpload.add(item);
			}
		}

		// Entries still in the map are old and unmatched. Example: old [a, b] and new [b, c] give
		// an upload of c as TYPE_ADD and a delete of a.
		for (Map.Entry<String, Integer> entry : map.entrySet()) {
			// old path, delete
			int index = entry.getValue();
			PicEntry entry2 = source.get(index);

			PendingItem item = new PendingItem();
			item.picId = entry2.picId;
			item.path = entry2.path;
			item.type = TYPE_REPLACE;
			toDelete.add(item);
		}
	}

	public void start(QueueListener l) {
		if (l != null && l.isActive()) {
			l.onBegin();
		}

		// A diff computed earlier by hasWork is reused; the diff is recomputed only when both
		// lists are empty.
		if (toDelete.size() == 0 && toUpload.size() == 0) {
			computeDiff();
		}

		listener = l;
		// All deletions count as one operation because they go in a single request: 3 deletions
		// and 2 uploads give pendingCount 3.
		pendingCount = toDelete.size() > 0 ? 1 : 0;
		pendingCount += toUpload.size();
		results.clear();

		if (pendingCount == 0) {
			if (listener != null && listener.isActive()) {
				listener.onEnd();
			}
		} else {
			processNext();
		}
	}

	public boolean hasWork() {
		computeDiff();
		return toDelete.size() > 0 || toUpload.size() > 0;
	}

	private boolean processNext() {
		// An inactive listener halts the chain, and nothing further is sent.
		if (listener == null || !listener.isActive()) {
			return false;
		}

		if (toDelete.size() > 0) {
			int count = toDelete.size();
			String[] ids = new String[count];
			for (int i = 0; i < count; ++i) {
				ids[i] = toDelete.get(i).picId;
			}

			toDelete.clear();
			deleteImages(ids, count);
			return true;
		} else if (toUpload.size() > 0) {
			PendingItem item = toUpload.get(0);
			toUpload.remove(0);
			this.uploadItem(item);
			return true;
		} else {
			return false;
		}
	}

	public void deleteImages(String[] ids, final int count) {
		NetworkRequest req = createRequest(ids, count);
		// If no request can be created, the whole batch is reported as failed at once.
		if (req == null) {
			this.notifyResult(TYPE_REPLACE, "", count, false, "不支持删除图片");
			return;
		}

		// make pic_id
		StringBuilder sb = new StringBuilder();
		// Ids are joined with commas, so ids 7 and 9 become 7,9.
		for (int i = 0; i < count; ++i) {
			sb.append(ids[i]);

			if (i != count - 1) {
				sb.append(',');
			}
		}
		
		req.addParam("pic_id", sb.toString());
		req.setCallback(new ItemCallback() {
			
			@Override
			public void onItem(Object data, String message, boolean bSucc) {
				ImageUploadQueue.this.notifyResult(TYPE_REPLACE, "", count, bSucc, message);				
			}
			
			@Override
			public boolean isValid() {
				return true;
			}
		});
		req.execute();
	}
	
	protected abstract NetworkRequest createRequest(String[] ids, int count);
	
	private void notifyResult(int type, String pathOrId, int count,
			boolean success, String message) {
		boolean finished = false;

		UploadResult result = new UploadResult();
		result.success = success;
		result.message = message;
		if (success) {
			result.message = "";
		}

		this.results.add(result);

		if (this.listener != null && this.listener.isActive()) {
			// The run ends when every pending operation has a result, or when onItemResult returns
			// false; a success always reaches the listener with an empty message.
			if (this.results.size() == pendingCount) {
				finished = true;
			}

			if (!this.listener.onItemResult(type, pathOrId, count, success,
					result.message) || finished) {
				finished = true;
			}

			if (finished) {
				this.listener.onEnd();
			} else {
				processNext();
			}
		}
	}
	
	public abstract FileUploader createUploader();

	protected String getExtraId(String path) {
		return "";
	}
	private void uploadItem(final PendingItem item) {
		final String realPath = resolvePath(item.path);
		// A missing file or a failed compression is reported as a failed single-item result, and
		// no upload is made.
		if (realPath.equals("")) {
			this.notifyResult(item.type, item.path, 1, false, "文件不符合要求");
			return;
		}

		FileUploader uploader = createUploader();
		uploader.addFile(realPath);
		
		// toUpload holds only TYPE_ADD and TYPE_REMOVE items. Adds send the optional id from
		// getExtraId, and removes send the old picId as pic_id.
		if (item.type == TYPE_ADD) {
			// add
			String extra = this.getExtraId(item.path);
			if (extra.length() > 0) {
				uploader.addParam("pic_id", extra);
			}
		} else if (item.type == TYPE_REMOVE) {
			uploader.addParam("pic_id", item.picId);
		}
		
		uploader.setCallback(new FileUploader.UploadCallback() {
			
			@Override
			public boolean isActive() {
				// Always active, so every uploader result reaches notifyResult.
				return true;
			}
			
			@Override
			public void onResult(Object sender, boolean success, String result) {
				notifyResult(item.type, item.path, 1, success, result);	
			}
		});
		uploader.start();
	}

	private String resolvePath(String path) {
		String httpstr = "file://";

		if (path.startsWith(httpstr)) {
			path = path.substring(httpstr.length());
		}

		File f = new File(path);
		if (!f.exists()) {
			return "";
		}

		// 400 * 1024 = 409600 bytes. Larger files are compressed to a JPEG in the app's tmp
		// folder; smaller ones are used as they are.
		long maxSize = 400 * 1024;
		if (f.length() <= maxSize) {
			return path;
		}

		// compress
		String outFolder = StorageUtils.getAppPath("/tmp");
		String filename = f.getName();
		int pos = filename.lastIndexOf(".");
		if (pos > 0) {
			filename = filename.substring(0, pos);
		}

		String outFilePath = outFolder + "/" + filename + ".jpg";
		File outFile = new File(outFilePath);
		if (outFile.exists()) {
			outFile.delete();
		}

		boolean ok = ImageCompressor.compress(path, outFilePath, 512);
		if (!ok) {
			return "";
		}

		File f2 = new File(outFilePath);
		long size2 = f2.length();
		return outFilePath;
	}
}
