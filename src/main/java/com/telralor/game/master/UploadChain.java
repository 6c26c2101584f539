/*
 * Runs FileDownloader requests one after another and reports once when all of them have finished.
 * Each request gets this object as its listener. onFinished counts completions, starts the next
 * request, and at the end tells the outer listener whether every request succeeded.
 */
package com.telralor.game.master;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.net.FileDownloader;

import java.util.ArrayList;

public class UploadChain implements FileDownloader.DownloadListener {
	private FileDownloader.DownloadListener listener;
	private ArrayList<FileDownloader> requests = new ArrayList<FileDownloader>();
	private boolean finished = true;
	private int index = 0;
	private boolean allSucceeded = true;
	
	public void addRequest(String url, String filePath) {
		FileDownloader request = new FileDownloader();
		
		request.setListener(this);
		request.setUrl(url);
		request.setFilePath(filePath);
		
		requests.add(request);
	}
	
	public void start() {
		finished = false;
		index = 0;
		allSucceeded = true;
		
		// With no requests, nothing starts and the listener is never called.
		if (requests.size() > 0) {
			FileDownloader request = requests.get(0);
			request.start(GameApp.getInstance());
		}
	}
	
	public void reset() {
		// finished is set to false only in start, so the next onFinished after reset reports early
		// instead of starting another request.
		finished = true;
	}
	
	public void setListener(FileDownloader.DownloadListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onFinished(Object sender, boolean success, String result) {
		++index;
		if (!success) {
			allSucceeded = false;
		}
		if (index == requests.size()) {
			finished = true;
		}
		
		if (finished) {
			if (listener == null || !listener.isActive()) {
				return;
			}
			
			listener.onFinished(this, allSucceeded, "");
		} else {
			FileDownloader request = requests.get(index);
			request.start(GameApp.getInstance());
		}
	}

	@Override
	public boolean isActive() {
		return true;
	}

}
