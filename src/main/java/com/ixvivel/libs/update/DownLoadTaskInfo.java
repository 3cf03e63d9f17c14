/*
 * Wraps one DownLoader, whose callback updates a state code and a progress percentage and passes
 * finish and error events to at most one listener each. Start, pause, resume and remove calls go
 * to the loader.
 */
package com.ixvivel.libs.update;

public class DownLoadTaskInfo {

	private int id;
	private double schedule = 0.0;

	private DownLoader loader;
	private DownFinishedListener listener;
	private DownErrorListener errorListener;

	public static final int DEFAULT = 0;
	public static final int DOWNLOADING = 1;
	public static final int PAUSE = 2;
	public static final int STOP = 3;
	public static final int FINISH = 4;
	public static final int TOBECONTINUE = 5;
	public static final int ERROR = 6;
	private int state = DEFAULT;

	public DownLoadTaskInfo(int id, String urlStr, String savePath, String schedulePath, String saveName) {
		this.id = id;
		// DownLoader gets schedulePath before savePath, which is the reverse of this constructor's
		// parameter order.
		loader = new DownLoader(new DownLoadCallBackListener() {

			@Override
			public void onDownload(int currentSize, int fileSize) {
				// Percent done, so 512 of 2048 gives 25.0; a fileSize of 0 gives NaN or Infinity,
				// not an exception.
				schedule = ((double) currentSize / (double) fileSize) * 100.0;
			}

			@Override
			public void downloadFinish() {
				state = FINISH;
				if (listener != null) {
					listener.onDownFinished();
				}
			}

			@Override
			public void onPuase() {
				state = PAUSE;
			}

			@Override
			public void onStop() {
				state = STOP;
			}

			@Override
			public void onError() {
				state = ERROR;
				if (errorListener != null) {
					errorListener.onDownError();
				}
			}

		}, urlStr, schedulePath, savePath, saveName);
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public double getSchedule() {
		return schedule;
	}

	@Override
	public boolean equals(Object o) {
		// Only the id is compared, and the argument is cast to this class.
		return id == ((DownLoadTaskInfo) o).id;
	}

	public void registerDownFinishedListener(DownFinishedListener listener) {
		this.listener = listener;
	}

	public void registerDownErrorListener(DownErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public void pauseTask() {
		// While downloading, PAUSE is set later by the loader's onPuase callback; otherwise it is
		// set right away.
		if (state == DOWNLOADING) {
			loader.pause();
		} else {
			state = PAUSE;
		}
	}

	public void startTask() {
		// Set before start, so a callback that fires afterwards, such as onError, overwrites it.
		state = DOWNLOADING;
		loader.start();
	}

	public void toBeContinue() {
		state = DOWNLOADING;
		loader.toBeContinue();
	}

	public void removeTask() {
		loader.stop();
	}
}
