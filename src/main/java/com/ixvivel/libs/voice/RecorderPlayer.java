/*
 * Wraps one MediaPlayer for playing voice files. It tells an optional AdapterPlayViewHandle to
 * stop its animation when playback ends, fails to start, or errors. Each startPlayer call resets
 * and synchronously prepares the player, so it replaces whatever was playing. After onError or
 * releasePlayer the player is null, and startPlayer returns false until inits runs again.
 */
package com.ixvivel.libs.voice;

import android.media.MediaPlayer;

import java.io.IOException;

public class RecorderPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	MediaPlayer player = null;
	AdapterPlayViewHandle adapterPlayViewHandle = null;

	public RecorderPlayer() {
		inits();
	}

	public void setAdapterPlayViewHandle(AdapterPlayViewHandle playView) {
		this.adapterPlayViewHandle = playView;
	}

	public void inits() {
		player = new MediaPlayer();
		player.setOnErrorListener(this);
		player.setOnCompletionListener(this);
	}

	public boolean startPlayer(String uri) {
		boolean startOk = false;
		// With a null player nothing is attempted, so startOk stays false.
		if (null != player) {
			try {
				player.reset();
				player.setDataSource(uri);
				player.prepare();
				player.start();
				startOk = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				startOk = false;
			} catch (SecurityException e) {
				e.printStackTrace();
				startOk = false;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				startOk = false;
			} catch (IOException e) {
				e.printStackTrace();
				startOk = false;
			}
		}
		// A failed start is treated like completion, so the play animation still stops.
		if (!startOk) {
			onCompletion(player);
		}
		return startOk;
	}

	/**
	 * 出现异常时,释放资源
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The animation is stopped before the player is released and nulled.
		onCompletion(player);
		if (null != player) {
			player.release();
			player = null;
		}
		return false;
	}

	public void releasePlayer() {
		if (null != player) {
			// stop is called only while playing; release follows in either case.
			if (player.isPlaying())
				player.stop();
			player.release();
			player = null;
		}
	}

	public boolean isPlaying() {
		return null != player ? player.isPlaying() : false;
	}

	public void stopMediaPlayer() {
		if (null != player && player.isPlaying())
			player.stop();
	}

	/**
	 * 播放结束时停止动画
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (null != adapterPlayViewHandle) {
			adapterPlayViewHandle.stopAnimation();
		}
	}
}
