/*
 * Resumable HTTP download: start runs the transfer on the calling thread, toBeContinue runs it on
 * a new thread, and pause and stop only set volatile flags that the copy loop checks after each
 * 4096-byte buffer. The expected total size is kept in a side record file, so a later run resumes
 * from the current file length with a Range header. Outcomes reach the listener as onDownload
 * progress, onPuase, onStop, onError or downloadFinish.
 */
package com.ixvivel.libs.update;

import com.mato.sdk.instrumentation.HttpInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 断点续传下载：文件下到savePath/saveName，文件总大小记在schedulePath下的saveName.schedule里；
 * 续传时从已下载的字节数开始，带Range请求头。
 */
public class DownLoader {

	private DownLoadCallBackListener listener;
	private String urlStr;
	private String schedulePath;
	private String savePath;
	private String saveName;

	private volatile boolean isPause = false;
	private volatile boolean isStop = false;
	private volatile boolean isLoading = false;

	public DownLoader(DownLoadCallBackListener listener, String urlStr, String schedulePath, String savePath,
			String saveName) {
		this.listener = listener;
		this.urlStr = urlStr;
		this.schedulePath = schedulePath;
		this.savePath = savePath;
		this.saveName = saveName;
	}

	/**
	 * 开始下载（有未完成的记录时接着下），在调用的线程里一直执行到完成、暂停、停止或出错
	 */
	public void start() {
		isPause = false;
		isStop = false;
		download();
	}

	/**
	 * 暂停：下载中的循环停下后回调onPuase
	 */
	public void pause() {
		isPause = true;
	}

	/**
	 * 继续下载：在新线程里接着下，不阻塞调用者
	 */
	public void toBeContinue() {
		isPause = false;
		isStop = false;
		new Thread() {
			@Override
			public void run() {
				download();
			}
		}.start();
	}

	/**
	 * 停止：删除未下完的文件和记录，回调onStop
	 */
	public void stop() {
		isStop = true;
		// With no transfer running, the cleanup and onStop happen here; otherwise the running loop
		// performs them the next time it checks isStop.
		if (!isLoading) {
			synchronized (this) {
				if (!isLoading) {
					deleteFiles();
					listener.onStop();
				}
			}
		}
	}

	private synchronized void download() {
		// A stop requested before a continuing thread gets here ends the call without touching the
		// network.
		if (isStop) {
			return;
		}
		isLoading = true;
		HttpURLConnection connection = null;
		InputStream is = null;
		RandomAccessFile raf = null;
		try {
			File dir = new File(savePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(savePath, saveName);
			long fileSize = readSchedule();
			// 没有记录时已有的同名文件不是这次下的，从头下
			long offset = fileSize > 0 && file.exists() ? file.length() : 0;
			// When the file already reaches the recorded size, only removing the record and the
			// completion callbacks remain.
			if (fileSize > 0 && offset >= fileSize) {
				finish(fileSize);
				return;
			}
			connection = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(urlStr));
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			// Example: a 3000-byte partial file with a recorded size of 10000 sends Range:
			// bytes=3000-.
			if (offset > 0) {
				connection.setRequestProperty("Range", "bytes=" + offset + "-");
			}
			int code = connection.getResponseCode();
			// 206 keeps the offset, 200 means the whole body is coming again, and any other status
			// is reported as an error with the file and record left as they were.
			if (code == HttpURLConnection.HTTP_OK) {
				// 服务器不支持Range时整个重下
				offset = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				listener.onError();
				return;
			}
			long contentLength = connection.getContentLength();
			// Example: offset 3000 plus a 7000-byte partial body gives 10000; an unknown content
			// length stores -1, which also turns off the short-body check after the loop.
			fileSize = contentLength < 0 ? -1 : offset + contentLength;
			// The record is written before any body bytes, so an interrupted run can still resume.
			writeSchedule(fileSize);
			is = connection.getInputStream();
			raf = new RandomAccessFile(file, "rw");
			// Truncating to the offset discards bytes past it, which matters when a 200 response
			// reset the offset to 0.
			raf.setLength(offset);
			raf.seek(offset);
			long current = offset;
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
				current += len;
				listener.onDownload((int) current, (int) fileSize);
				if (isStop) {
					closeQuietly(is, raf);
					deleteFiles();
					listener.onStop();
					return;
				}
				if (isPause) {
					listener.onPuase();
					return;
				}
			}
			// A body that ended early keeps the record, so the next start resumes from what was
			// written.
			if (fileSize > 0 && current < fileSize) {
				listener.onError();
				return;
			}
			finish(current);
		} catch (Exception e) {
			e.printStackTrace();
			// 暂停（如断网）时读写出错算作暂停，等待继续
			if (isPause) {
				listener.onPuase();
			} else {
				listener.onError();
			}
		} finally {
			closeQuietly(is, raf);
			if (connection != null) {
				connection.disconnect();
			}
			isLoading = false;
		}
	}

	private void finish(long fileSize) {
		new File(schedulePath, saveName + ".schedule").delete();
		listener.onDownload((int) fileSize, (int) fileSize);
		listener.downloadFinish();
	}

	/** 记录里的文件总大小，没有记录时为0 */
	private long readSchedule() {
		File scheduleFile = new File(schedulePath, saveName + ".schedule");
		if (!scheduleFile.exists()) {
			return 0;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(scheduleFile);
			byte[] bytes = new byte[(int) scheduleFile.length()];
			int read = fis.read(bytes);
			// An empty record makes read return -1; clamping to 0 gives an empty string, the parse
			// fails and the method returns 0, as for a missing record.
			return Long.parseLong(new String(bytes, 0, Math.max(read, 0), "UTF-8").trim());
		} catch (Exception e) {
			return 0;
		} finally {
			closeQuietly(fis, null);
		}
	}

	private void writeSchedule(long fileSize) throws IOException {
		File dir = new File(schedulePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(new File(schedulePath, saveName + ".schedule"));
		try {
			fos.write(String.valueOf(fileSize).getBytes("UTF-8"));
		} finally {
			fos.close();
		}
	}

	private void deleteFiles() {
		new File(savePath, saveName).delete();
		new File(schedulePath, saveName + ".schedule").delete();
	}

	private static void closeQuietly(InputStream is, RandomAccessFile raf) {
		// Each close has its own try, so a failure on the stream does not skip closing the file.
		try {
			if (is != null) is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (raf != null) raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
