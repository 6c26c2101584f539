/*
 * Uploads local files plus form parameters as one multipart POST to uploadUrl and reports the
 * outcome once through UploadCallback. Callers queue files and parameters, then call start. upload
 * checks each file and compresses any file larger than maxSize. buildBody then builds signed form
 * fields, adding login fields when checkLogin is set, and the files are attached before the
 * request is enqueued. finish clears the running flag and passes success and resultMessage to the
 * callback, unless the callback is missing or inactive.
 */
package com.telralor.game.master;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.StorageUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.net.HttpClientUtil;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.account.UserInfo2;
import com.telralor.game.master.image.ImageCompressor;
import com.telralor.game.master.account2.LoginManager;
import com.telralor.game.master.api.SignedApiClient;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * 上传文件
 * 
 */
public class FileUploader {

	public interface UploadCallback {
		void onResult(Object sender, boolean success, String result);
		boolean isActive();
	}
	
	private UploadCallback callback;
	private String resultMessage = "";
	private ArrayList<String> filePaths = new ArrayList<String>();
	private ArrayList<String> fieldNames = new ArrayList<String>();
	private NamePairsList params = new NamePairsList();
	private String uploadUrl;
	private boolean checkLogin = true;
	private boolean success = false;
	/**
	 * Guards start, so a call made while an upload is still running is ignored; it is cleared in
	 * finish.
	 */
	private boolean running = false;
	private int httpCode = 0;
	
	/**
	 * Byte limit for each file; -1 disables both the size check and compression.
	 */
	private int maxSize = -1;
	
	public void setCallback(UploadCallback callback) {
		this.callback = callback;
	}

	public void setUploadUrl(String url) {
		uploadUrl = url;
	}
	
	/**
	 * 添加文件.默认字段名为userfile
	 * @param filePath
	 * @return 是否添加成功，不能是已有的字段名
	 */
	public boolean addFile(String filePath) {
		return addFileWithField(filePath, "userfile");
	}
	
	/**
	 * 添加文件
	 * @param filePath
	 * @param fieldName 字段名
	 * @return 是否添加成功，不能是已有的字段名
	 */
	public boolean addFileWithField(String filePath, String fieldName) {
		if (filePath == null) {
			return false;
		}
		
		// Each field name may hold only one file, so a second addFile call reuses userfile and
		// returns false.
		for (int i = 0, size = fieldNames.size(); i < size; ++i) {
			if (fieldNames.get(i).equals(fieldName)) {
				return false;
			}
		}
		
		String path = filePath;
		String httpstr = "file://";
		
		if (filePath.startsWith(httpstr)) {
			path = filePath.substring(httpstr.length());
		}
		
		filePaths.add(path);
		fieldNames.add(fieldName);
		return true;
	}
	
	public void addParam(String key, String value) {
		params.addPair(key, value);
	}
	
	public void setCheckLogin(boolean check) {
		checkLogin = check;
	}
	
	public void start() {
		if (!running) {
			running = true;
			success = false;
			upload();
		}
	}

	public void startWithCallback(UploadCallback uploadCallback) {
		if (uploadCallback != null) {
			callback = uploadCallback;
		}

		start();
	}
	
	private void finish() {
		running = false;
		if (callback == null || !callback.isActive()) {
			return;
		}
		
		// A failure with no message gets a generic text; for example, a rejected login on a fresh
		// uploader reports "upload failed, httpcode : 0".
		if (!success && resultMessage.isEmpty()) {
			resultMessage = "upload failed, httpcode : " + httpCode;
		}
		callback.onResult(this, success, resultMessage);
	}
	
	private MultipartBuilder buildBody() {
		String uid = "";
		String token = "";
		
		// When checking is on and the user is not logged in, this returns null, and upload reports
		// failure without sending anything.
		if (this.checkLogin) {
			LoginManager manager = GameApp.getLoginManager(null);
			LoginManager.LoginState state = manager.getLoginState();
			if (state != LoginManager.LoginState.LOGIN) {
				return  null;
			}
			
			UserInfo2 user = GameApp.getLoginManager(null).getUserInfo();
			uid = user.getEncryptedToken();
			token = user.getSessionId();
			
			params.addPair("accid", uid);
			params.addPair("sid", token);
		}
		
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		
		// accid and sid are already in params when the common parameters and the signature are
		// added.
		SignedApiClient.addCommonParams(params);
		SignedApiClient.addSignature(params);
		
		for (NameValuePair pair : params) {
			String key = pair.getName();
			String value = pair.getValue();
			builder.addFormDataPart(key, value);
		}
		
		return builder;
	}
	
	private void upload() {
		int size = filePaths.size();
		ArrayList<File> files = new ArrayList<File>();
		
		for (int i = 0; i < size; ++i) {
			String filePath = filePaths.get(i);
			File f = new File(filePath);
			boolean exists = f.exists();
			long length = f.length();
			// Any missing or empty file aborts the whole upload before buildBody runs.
			if (!exists || length == 0) {
				resultMessage = "文件不存在或者为大小为0!";
				finish();
				return;
			}
			
			// check size
			f = compressIfNeeded(f, filePath);
			if (f == null) {
				resultMessage = "文件大小不符合要求!";
				finish();
				return;
			}
			
			files.add(f);
		}
		
		MultipartBuilder builder = buildBody();
		if (builder == null) {
			resultMessage = "";
			finish();
			return;
		}
		
		MediaType mediaType = MediaType.parse("application/octet-stream");
		
		// files and fieldNames share indexes, because files is filled in the same order as
		// filePaths.
		for (int i = 0, fileSize = files.size(); i < fileSize; ++i) {
			File f = files.get(i);
			RequestBody requestBody = RequestBody.create(mediaType, f);
			
			builder.addFormDataPart(fieldNames.get(i), f.getName(), requestBody);
		}
	
		RequestBody requestBody = builder.build();
		Request.Builder request = new Request.Builder().url(uploadUrl)
				.post(requestBody);
		
		HttpClientUtil.AsyncRequest.enqueueWithListener(GameApp.getInstance(), request.build(),
				new HttpClientUtil.AsyncRequest.RequestListener() {
					@Override
					public void onFailure2(Request request) {
						finish();
					}

					@Override
					public void onResponse2(Response response) {
						finish();
					}

					@Override
					public void onResponseChecked(Response response) {
						// Only a 200 response reads the body; resultMessage becomes the raw body,
						// and success depends on HttpRequest.isSuccess.
						httpCode = response.code();
						if (httpCode == 200) {
							try {
								resultMessage = response.body().string();
								success = HttpRequest.isSuccess(resultMessage);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});
		
	}
	
	public void setMaxSize(int max) {
		maxSize = max;
	}

	/**
	 * Returns f unchanged when no limit is set or the file fits. Otherwise it writes a JPEG copy
	 * into the app's tmp folder and returns that copy; null means the file is gone or compression
	 * failed.
	 */
	private File compressIfNeeded(File f, String filePath) {
		if (!f.exists()) {
			return null;
		}
		
		if (maxSize == -1) {
			return f;
		}
		
		int max = maxSize;
		if (f.length() <= max) {
			return f;
		}
		
		String outFolder = StorageUtils.getAppPath("/tmp");
		String filename = f.getName();
		// Only the last extension is dropped and a leading dot is kept: photo.large.png becomes
		// photo.large.jpg, and .hidden becomes .hidden.jpg.
		int pos = filename.lastIndexOf(".");
		if (pos > 0) {
			filename = filename.substring(0, pos);
		}
		
		String outFilePath = outFolder + "/" + filename + ".jpg";
		File outFile = new File(outFilePath);
		if (outFile.exists()) {
			outFile.delete();
		}
		
		boolean ok = ImageCompressor.compress(filePath,  outFilePath, 512);
		if (!ok) {
			return null;
		}
		
		File f2 = new File(outFilePath);
		long size2 = f2.length();
		return f2;
	}
}
