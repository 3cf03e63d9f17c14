package com.ixvivel.libs.update;

/**
 * One-method callback, run once a download has finished.
 */
public interface DownFinishedListener {

	public void onDownFinished();

}
