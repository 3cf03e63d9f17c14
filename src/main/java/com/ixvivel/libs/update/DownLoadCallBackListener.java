package com.ixvivel.libs.update;

/**
 * Receives progress sizes and finish, pause, stop and error events.
 */
public interface DownLoadCallBackListener {
	public void onDownload(int currentSize, int fileSize);

	public void downloadFinish();

	public void onPuase();

	public void onStop();

	public void onError();
}
