/*
 * Turns an image URL, or the app icon when the URL is empty, into a local PNG under the share
 * cache directory, and downloads a list of images one after another into the same directory. Each
 * public entry point first stores the context and the cache root in instance fields, and the
 * private helpers build every path from that root. Files already on disk are checked by decoding
 * their bounds and reused without a network call. Downloaded or decoded images go through
 * compressImage, which shrinks them toward a size budget in kilobytes.
 */
package com.ixvivel.libs.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.okhttputils.callback.FileCallBack;
import com.ixvivel.okhttputils.encrypt.JKYMD5Util;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Singleton holding the context, listener, URL and file-name fields of the most recent call; a
 * second call made before the first finishes overwrites these fields.
 */
public class ShareImageUtil {

	/**
	 * Created lazily by getInstance and then shared by every caller.
	 */
	private static ShareImageUtil instance;
	/**
	 * Used for resources, toasts and the media-scan broadcast; it is replaced on each public call.
	 */
	private Context context;
	private String fileName;
	private String imageUrl;
	/**
	 * Cache directory set at the start of each public call and prefixed to every file path built
	 * here.
	 */
	private String rootFileName;

	/**
	 * Listener for downloadWebIcon; the HTTP callback copies it into a local so a later call
	 * cannot redirect that download's result.
	 */
	private DownloadLister onDownloadLister;

	/**
	 * Callback for downloadWebIcon: finish receives the path of the local image file.
	 */
	public interface DownloadLister {

		abstract void finish(String filePath);

		abstract void error();

	}

	/**
	 * Callback for downloadImage: onDownload gets the number of files collected so far, not a
	 * percentage, and finish gets the paths in URL order.
	 */
	public interface DownLoadFinishListener {

		abstract void onDownload(int progress);

		abstract void finish(ArrayList<String> files);

		abstract void onError();

	}

	/**
	 * Double-checked locking, so only the first caller creates the instance.
	 */
	public static ShareImageUtil getInstance() {
		if (instance == null) {
			synchronized (ShareImageUtil.class) {
				if (instance == null) {
					instance = new ShareImageUtil();
				}
			}
		}
		return instance;
	}

	public void downloadWebIcon(Context context, String imageUrl, DownloadLister onDownloadLister) {
		this.context = context;
		this.onDownloadLister = onDownloadLister;
		this.imageUrl = imageUrl;
		rootFileName = ShareConstant.getInstance(context).getShareCachePath();
		// An empty or null URL falls back to the app icon, so a share still has an image.
		if (TextUtils.isEmpty(this.imageUrl)) {
			iconImage();
		} else {
			downloadIconImage();
		}

	}

	private void iconImage() {
		// The name depends only on the app name, so every call rewrites the same icon file.
		fileName = rootFileName + "icon" + ShareConstant.getInstance(context).getAppName() + ".png";
		// 获取APP的图标
		Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(),
				ShareConstant.getInstance(context).getAppIcon());
		File file = new File(rootFileName);
		if (!file.exists()) {
			// The directory must exist before createNewFile, or that call throws.
			file.mkdirs();
		}
		File imageFile = new File(fileName);
		if (!imageFile.exists()) {
			try {
				imageFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				onDownloadLister.error();
			}
		}
		FileOutputStream fos;
		try {
			// Shrinks the icon toward 32 KB before it is written out as PNG.
			bitmap = compressImage(bitmap, 32);
			fos = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			onDownloadLister.finish(fileName);
		} catch (Exception e) {
			e.printStackTrace();
			onDownloadLister.error();
		}

	}

	private void downloadIconImage() {
		// Names the file from the URL's MD5 with an "icon" prefix, so icons never share a file
		// with downloadImage's files for the same URL.
		fileName = rootFileName + urlToFileName(imageUrl);
		if (imageIsExists(fileName)) {
			// A readable cached copy is reported at once, synchronously and without a network
			// call.
			onDownloadLister.finish(fileName);
		} else {
			// Only URLs containing an http or https scheme are downloaded; anything else shows a
			// toast.
			if (imageUrl.contains("http://") || imageUrl.contains("https://")) {
				final String localFileName = fileName;
				final DownloadLister lister = onDownloadLister;
				// Downloads into the cache directory under the same name that imageIsExists
				// checked.
				OkHttpUtils.download(imageUrl, null, new FileCallBack(rootFileName, urlToFileName(imageUrl),imageUrl) {

					@Override
					public void onResponse(File response, String url) {
						try {
							// Decodes from the file name captured when this download started, so
							// a later call on the shared instance does not change it.
							Bitmap bitmap = BitmapFactory.decodeFile(localFileName);
							// Re-encodes the downloaded file in place: it is decoded, shrunk
							// toward 32 KB and written back over the same file as PNG.
							bitmap = compressImage(bitmap, 32);
							FileOutputStream out = new FileOutputStream(response);
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.flush();
							out.close();
							lister.finish(response.getPath());
						} catch (Exception e) {
							e.printStackTrace();
							lister.error();
						}

					}

					@Override
					public void onError(Call call, @Nullable Response response, @Nullable Exception e, String path) {
						lister.error();
					}

				});
			} else {
				ToastUtil.showToastShort(context, "\u56fe\u7247\u94fe\u63a5\u683c\u5f0f\u9519\u8bef");
			}

		}
	}

	public static final String TAG = "ShareImageUtil";

	/**
	 * Downloads the URLs one at a time in list order and collects their cache paths in a new
	 * files list for each call, so batches do not mix and lists already handed out stay intact.
	 */
	public void downloadImage(Context context, final List<String> imgUrls, final DownLoadFinishListener listener) {
		this.context = context;
		rootFileName = ShareConstant.getInstance(context).getShareCachePath();
		File file = new File(rootFileName);
		if (!file.exists()) {
			file.mkdirs();
		}
		if (imgUrls.size() > 0) {
			// Starts the recursive chain at index 0 with a new, empty result list.
			downloading(imgUrls, listener, 0, new ArrayList<String>());
		} else {
			ToastUtil.showToastLong(context, "\u56fe\u7247\u4e0b\u8f7d\u5931\u8d25");
			if (listener != null) {
				listener.onError();
			}
		}
	}

	/**
	 * Handles index i, then recurses with i + 1, either right away for a cached file or from the
	 * download callback, so downloads run one at a time. Example with 3 URLs where the first is
	 * cached: onDownload(1) fires synchronously, then the second and third downloads give
	 * onDownload(2) and onDownload(3) followed by finish.
	 */
	private void downloading(final List<String> imgUrls, final DownLoadFinishListener listener, final int i, final ArrayList<String> files) {
		if (i < imgUrls.size()) {
			// Uses the name without the "icon" prefix, so these files are kept apart from
			// downloadWebIcon's icons.
			final String path = rootFileName + urlToFileImageName(imgUrls.get(i));
			if (imageIsExists(path)) {
				files.add(path);
				if (listener != null) {
					listener.onDownload(files.size());
				}
				// Finish fires only once the list is as long as the input, that is, after the last
				// index.
				if (files.size() == imgUrls.size()) {
					if (listener != null) {
						listener.finish(files);
					}
				}
				downloading(imgUrls, listener, i + 1, files);
			} else {
				if (imgUrls.get(i).contains("http://") || imgUrls.get(i).contains("https://")) {
					OkHttpUtils.download(imgUrls.get(i), null,
							new FileCallBack(rootFileName, urlToFileImageName(imgUrls.get(i)),imgUrls.get(i)) {

						@Override
						public void onResponse(File response, String url) {
							files.add(path);
							// Only newly downloaded files are announced to the media scanner;
							// cached ones were already on disk.
							ShareImageUtil.this.context.sendBroadcast(
									new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
							if (listener != null) {
								listener.onDownload(files.size());
							}
							if (files.size() == imgUrls.size()) {
								if (listener != null) {
									listener.finish(files);
								}
							}
							downloading(imgUrls, listener, i + 1, files);
						}

						@Override
						public void onError(Call call, @Nullable Response response, @Nullable Exception e, String path) {
							if (listener != null) {
								listener.onError();
							}
						}
					}, TAG);
				} else {
					ToastUtil.showToastShort(context, "\u56fe\u7247\u94fe\u63a5\u683c\u5f0f\u9519\u8bef");
				}

			}
		}

	}

	/**
	 * Decodes only the bounds, without loading the pixels, to tell a readable image from a damaged
	 * or partial file.
	 */
	private boolean imageIsExists(String filePath) {
		try {
			File imageFile = new File(filePath);
			if (imageFile.exists()) {
				BitmapFactory.Options op = null;
				if (op == null) {
					op = new BitmapFactory.Options();
				}
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, op); // 获取尺寸信息
				// An outWidth or outHeight of -1 means the decode failed; the file is deleted so
				// that the next call downloads it again.
				if (op.mCancel || op.outWidth == -1 || op.outHeight == -1) {
					imageFile.delete();
					ZLog.e("\u56fe\u7247\u635f\u574f");
					return false;
				}
				return true;
			}
			return false;
		} catch (Exception e) {
			// Any exception while checking counts as missing, which leads to a fresh download.
			return false;
		}
	}

	/**
	 * Takes the MD5 of the whole URL, so two URLs that end alike get their own files, then the
	 * text after the last '/', and adds the "icon" prefix, so "a/b.png" becomes "icon" + MD5 +
	 * "b.png". Query strings stay in the name.
	 */
	private String urlToFileName(String iamgeUrl) {
		return "icon" + urlToFileImageName(iamgeUrl);
	}

	private String urlToFileImageName(String iamgeUrl) {
		// With no '/', lastIndexOf gives -1, so the substring is the whole URL.
		int i = iamgeUrl.lastIndexOf("/");
		String fileName = iamgeUrl.substring(i + 1);
		return JKYMD5Util.getMD5(iamgeUrl) + fileName;
	}

	/**
	 * A null image gives back the app icon as it is, without scaling. Otherwise the target is
	 * measured as JPEG at quality 85, with size in kilobytes.
	 */
	public Bitmap compressImage(Bitmap image, int size) {
		if (image == null) {
			// 没有图片时直接返回APP图标
			return BitmapFactory.decodeResource(this.context.getResources(),
					ShareConstant.getInstance(context).getAppIcon());
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 85, baos);
		// Byte count tracks area, so each side is scaled by the square root of the ratio. Example:
		// size 32 gives 32768 bytes; with a 131072-byte JPEG the ratio is 0.25, so s = 0.5, each
		// side is halved and the area is quartered.
		float s = (float) Math.sqrt(((float) size * 1024) / (float) baos.toByteArray().length);
		Matrix matrix = new Matrix();
		matrix.setScale(s, s);
		Bitmap bitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
		baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
		// If the first estimate still overshoots, each pass scales both sides by 0.9, about 19%
		// less area, until the JPEG fits the budget.
		while (baos.toByteArray().length > size * 1024) {
			matrix.setScale(0.9f, 0.9f);
			// 继续按0.9进行缩放操作
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
		}
		return bitmap;
	}

}
