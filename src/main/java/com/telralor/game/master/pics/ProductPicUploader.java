/*
 * Adapts ImageUploadQueue to product pictures. startUpload stores game, category and dbno and
 * starts the queue, and createUploader then builds a FileUploader that needs login and posts those
 * fields plus type to the upload_product_pic endpoint. createRequest returns a POST to del_pic
 * that carries only dbno. startDelete sets type and hands the paths to the base queue.
 */
package com.telralor.game.master.pics;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.FileUploader;
import com.telralor.game.master.ImageUploadQueue;
import com.telralor.game.master.NetworkRequest;

public class ProductPicUploader extends ImageUploadQueue {

	
	public static final int TYPE_UPLOAD = 0;
	public static final int TYPE_DELETE = 0;
	
	String game;
	String category;
	String dbno;
	int type = TYPE_UPLOAD;
	
	@Override
	protected NetworkRequest createRequest(String[] files, int dataType) {
		return createDeleteRequest(files, dataType);
	}
	
	protected HttpRequest createDeleteRequest(String[] files, int dataType) {
		String hostPath = String.format("%s/attachment/del_pic", HttpRequest.baseUrl);
		HttpRequest request = new HttpRequest(hostPath, 1);
		request.addParam("dbno", dbno);
		request.setMode(NetworkRequest.MODE_POST);
		return request;
	}
	
	public void startDelete(int type, String[] files) {
		this.type = type;
		super.addPaths(files);
	}

	@Override
	public FileUploader createUploader() {
		String hostPath = String.format("%s/attachment/upload_product_pic", HttpRequest.baseUrl);
		FileUploader uploader = new FileUploader();
		uploader.setUploadUrl(hostPath);
		uploader.setCheckLogin(true);
		uploader.addParam("dbno", this.dbno);
		uploader.addParam("game", this.game);
		uploader.addParam("category", this.category);
		uploader.addParam("type", "" + this.type);
		return uploader;
	}
	public void startUpload(String game, String category, String dbno, QueueListener listener) {
		this.game = game;
		this.category = category;
		this.dbno = dbno;
		super.start(listener);
	}
	
}
