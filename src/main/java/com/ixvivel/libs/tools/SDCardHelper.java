/*
 * Static helpers that check whether external storage is mounted, measure its free space, and
 * write, copy, prune and delete cache files on it. getFreeSpaceOnSDCard is the shared gate. It
 * reports free space in kilobytes, or -1 when storage is not mounted. saveBmpToSDCard,
 * saveFileToSDCard and copyFile compare that value with FREE_SD_SPACE_NEEDED_TO_CACHE before
 * touching disk. Cache cleanup works on the direct entries of one directory, either by age
 * (delExpiredFiles, delFiles) or by total size (delCacheFiles, which sorts oldest first through
 * FileLastModifySort).
 */
package com.ixvivel.libs.tools;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * <b>类说明：</b> SDCard工具类
 */
public class SDCardHelper {
	private static final String TAG = "FileHelper";
	/**
	 * Chunk size, in bytes, for the read/write loops in saveFileToSDCard and copyFile.
	 */
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Cache limit in kilobytes; delCacheFiles multiplies it by 1024, so 10240 means 10,485,760
	 * bytes. It is public and not final, so callers can change the limit at run time.
	 */
	public static int CACHE_SIZE = 10240;
	/**
	 * Minimum free space in kilobytes (15360 KB = 15 MB), compared with getFreeSpaceOnSDCard's
	 * kilobyte result before saving or copying and when delCacheFiles decides whether to prune.
	 */
	public static int FREE_SD_SPACE_NEEDED_TO_CACHE = 15360;

	/**
	 * One day in milliseconds (86,400,000), in the unit delExpiredFiles takes for its age limit.
	 */
	public static final long DEFAULT_CACHE_TIME_MILLIS = 24 * 60 * 60 * 1000;

	/**
	 * Environment.getExternalStorageState()，手机储存状态，状态的允许值：
	 * MEDIA_UNKNOWN、MEDIA_REMOVED、MEDIA_UNMOUNTED、MEDIA_CHECKING
	 * MEDIA_NOFS、MEDIA_MOUNTED、MEDIA_SHARED、MEDIA_BAD_REMOVAL
	 * MEDIA_UNMOUNTABLE。
	 **/
	public static boolean isSDCardAvailable() {
		// Only MEDIA_MOUNTED counts as usable; a read-only mount and every other state return
		// false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static boolean hasSdcard() {
		// Same check as isSDCardAvailable.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 判断存储空间是否够用下载某一大小的文件
	 * 
	 * @param downloadSize
	 * 
	 * @return true 够,false 不够
	 */
	public static boolean isEnoughForDownload(long downloadSize) {

		// Reads the storage path without checking the mount state first; the result is in bytes
		// and is compared directly with downloadSize.
		String files = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		StatFs statFs = new StatFs(files);

		int avCounts = statFs.getAvailableBlocks();

		long blockSize = statFs.getBlockSize();

		// avCounts is widened to long by blockSize, so the product does not overflow int; e.g.
		// 100000 blocks of 4096 bytes give 409,600,000 bytes.
		long spaceLeft = avCounts * blockSize;

		return spaceLeft >= downloadSize ? true : false;
	}

	public static float getFreeSpaceOnSDCard() {
		float sdFreeMB;
		if (isSDCardAvailable()) {
			// 取得sdcard文件路径.
			// 总 = getBlockSize *getBlockCount;
			// 剩余或可用 = getBlockSize * getAvailableBlocks;
			// 已使用 = (getBlockCount-getAvailableBlacks) * getBlockSize;
			File pathFile = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(pathFile.getPath());
			long nBlockSize = statfs.getBlockSize();
			long nAvailaBlock = statfs.getAvailableBlocks();
			// Despite the variable name this is kilobytes: the long division by 1024 runs before
			// the cast, so partial kilobytes are dropped, e.g. 1000 blocks of 4096 bytes give
			// 4,096,000 / 1024 = 4000.
			sdFreeMB = (float) (nAvailaBlock * nBlockSize / 1024);
		} else {
			// -1 marks unmounted storage; because it is below FREE_SD_SPACE_NEEDED_TO_CACHE,
			// callers that only check the threshold also refuse to write.
			sdFreeMB = -1;
		}
		return sdFreeMB;
	}

	/**
	 * Creates the directory on demand but not the file itself; returns null when storage is not
	 * mounted.
	 */
	public static File createCacheFile(String path, String url) {
		if (isSDCardAvailable()) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File file = null;
			try {
				file = new File(path, url);
				return file;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 将bitmap保存到sd卡中
	 * 
	 * @param bitmap
	 * @param compress
	 *            ，压缩比例。如果要压缩，取值在0-100之间；如果要保持原图，就写100
	 * @param dstPath
	 * @param fileName
	 * @return 错误码 -1:SDCARD不存在; -2:SDCARD存储空间不足; -3:创建文件错误;
	 *         -4:写文件错误; 0:保存成功
	 */
	public static int saveBmpToSDCard(Bitmap bitmap, int compress,
			String dstPath, String fileName) {
		int result = 0;
		// Checks in order: unmounted storage (-1), then less than 15360 KB free (-2), and only
		// then writes.
		float SDRest = getFreeSpaceOnSDCard();
		if (SDRest == -1) { // SD卡不存在或者不可读写
			result = -1;
		} else {
			if (SDRest < FREE_SD_SPACE_NEEDED_TO_CACHE) { // SD卡剩余空间不足
				ZLog.i(TAG, "saveBmpToSDCard: Low free space on sdcard, do not cache");
				result = -2;
			} else { // SD卡可读写，且空间足够，进行写入操作
				FileOutputStream fout;
				try {
					fout = new FileOutputStream(createCacheFile(dstPath,
							fileName));
					// Always encodes as JPEG whatever the file name's extension; compress is the
					// JPEG quality, 0 to 100.
					bitmap.compress(Bitmap.CompressFormat.JPEG, compress, fout);
					fout.flush();
					// Result code -3 comes from the file failing to open, -4 from the write, flush
					// or close failing.
					fout.close();
					result = 0;
				} catch (FileNotFoundException e) {
					ZLog.i(TAG, "FileNotFoundException: " + dstPath
							+ fileName);
					result = -3;
				} catch (IOException e) {
					ZLog.i(TAG, "IOException: " + dstPath + fileName);
					result = -4;
				}
			}
		}
		return result;
	}

	public static boolean isExistFile(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 将InputStream保存到SDCard
	 * 
	 * @param is
	 * @param dstPath
	 * @param fileName
	 */
	public static void saveFileToSDCard(InputStream is, String dstPath,
			String fileName) {
		// A null stream is ignored; nothing is returned, so failures show only in the log.
		if (is != null) {
			float freeSpaceOnSDCard = getFreeSpaceOnSDCard();

			// Also covers unmounted storage, since getFreeSpaceOnSDCard returns -1 then.
			if (freeSpaceOnSDCard < FREE_SD_SPACE_NEEDED_TO_CACHE) {
				ZLog.i(TAG,
						"saveFileToSDCard: Low free space on sdcard, do not cache");
			} else {
				// save file to sdcard
				ZLog.i(TAG, "saveFileToSDCard: " + dstPath + fileName);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(createCacheFile(dstPath,
							fileName));
					byte[] b = new byte[BUFFER_SIZE];
					int len = -1;
					while ((len = is.read(b)) != -1) {
						fos.write(b, 0, len);
					}
				} catch (FileNotFoundException e) {
					ZLog.i(TAG, "saveFileToSDCard: FileNotFoundException");
					ZLog.i(TAG, dstPath + fileName);
				} catch (IOException e) {
					ZLog.i(TAG, "saveFileToSDCard: IOException");
					ZLog.i(TAG, dstPath + fileName);
				} finally {
					// Closes the caller's input stream as well as the output, so the stream cannot
					// be reused after this call.
					try {
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.flush();
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param src
	 *            源文件路径
	 * @param destPath
	 *            目标路径
	 * @param destFileName
	 *            目标文件名称
	 */
	public static int copyFile(String src, String destPath, String destFileName) {
		// Returns -1 when free space is under the threshold (including unmounted storage), -2 when
		// opening, reading or writing fails, and 0 on success.
		int result = -1;
		float freeSpaceOnSDCard = getFreeSpaceOnSDCard();
		if (freeSpaceOnSDCard < FREE_SD_SPACE_NEEDED_TO_CACHE) {
			ZLog.i(TAG,
					"saveFileToSDCard: Low free space on sdcard, do not cache");
		} else {
			// save file to sdcard
			ZLog.i(TAG, "copy file <<" + src + ">> to <<" + destPath + "/"
					+ destFileName + ">>");
			FileOutputStream fos = null;
			try {
				// Creates the destination directory itself; the free-space check above has already
				// excluded unmounted storage.
				File dir = new File(destPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(dir, destFileName);
				fos = new FileOutputStream(file);
				FileInputStream fis = new FileInputStream(new File(src));
				byte[] b = new byte[BUFFER_SIZE];
				int len = -1;
				while ((len = fis.read(b)) != -1) {
					fos.write(b, 0, len);
				}
				fos.flush();
				fos.close();
				fis.close();
				result = 0;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				result = -2;
			} catch (IOException e) {
				e.printStackTrace();
				result = -2;
			}
		}
		return result;
	}

	/**
	 * 根据指定的路径删除SDCARD上的某个文件
	 * 
	 * @param path
	 *            文件所在的路径
	 * @param filename
	 *            文件名
	 * @return 失败返回false,成功则返回true
	 */
	public static boolean delFile(String path, String filename) {
		boolean result;
		try {
			// result reports only whether an exception was thrown; a missing directory or file, or
			// a delete() that returns false, still yields true.
			result = true;
			File dir = new File(path);
			if (dir.exists()) {
				File file = new File(path, filename);
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * 删除SDCARD上所有文件
	 * 
	 * @param path
	 * @return
	 */
	public static boolean delFiles(String path) {
		// An age limit of 0 selects every entry whose last-modified time is earlier than now.
		return delExpiredFiles(path, 0);
	}

	/**
	 * 删除SDCARD上过期文件
	 * 
	 * @param path
	 *            文件所在的路径
	 * @param timeMillis
	 *            失效时间
	 * @return
	 */
	public static boolean delExpiredFiles(String path, long timeMillis) {
		boolean result = false;
		try {
			File dir = new File(path);
			if (dir.exists()) {
				// Age is now minus lastModified, and only entries strictly older than timeMillis
				// are accepted; e.g. with DEFAULT_CACHE_TIME_MILLIS a file modified 25 hours ago
				// is deleted and one modified 23 hours ago is kept.
				FileFilter filter = new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						long lastModifiedTime = System.currentTimeMillis()
								- pathname.lastModified();
						return lastModifiedTime > timeMillis;
					}
				};
				// Lists only the direct entries of dir; subdirectories are tested like files but
				// their contents are not visited.
				File[] files = dir.listFiles(filter);

				for (int i = 0, size = files.length; i < size; i++) {
					ZLog.i(TAG, "del file: " + files[i].getAbsolutePath());
					files[i].delete();
				}
				result = true;
			} else {
				ZLog.i(TAG, "delTimeoutFiles fail: " + path + " not exist.");
			}
		} catch (Exception e) {
			// Any exception, including the one raised when listFiles returns null, ends with
			// false; deletions made before it stay done.
			ZLog.i(TAG, "delTimeoutFiles fail");
			ZLog.i(TAG, e.toString());
		}
		return result;
	}

	/**
	 * 判断sdcard是否存在指定大小(1MB = 1024KB)的文件
	 * 
	 * @param path
	 * @param limitedSize
	 * @return
	 */
	public static boolean hasOverlimitedFiles(String path, long limitedSize) {
		boolean result = false;
		if (!isSDCardAvailable()) {
			return result;
		}
		File file = new File(path);
		File[] files = file.listFiles();
		if (files == null) {
			return result;
		}
		// Sums the lengths of direct entries only; limitedSize is in kilobytes, e.g. 10240 means
		// the total must exceed 10,485,760 bytes.
		long count = 0;
		for (File f : files) {
			count += f.length();
		}
		if (count > (limitedSize * 1024)) {
			result = true;
		}
		return result;
	}

	/**
	 * 删除上次的缓存文件文件夹中的文件，缓存空间与剩余空间中的最大值
	 * 
	 * @param path
	 */
	public static boolean delCacheFiles(String path) {
		boolean result = false;
		if (!isSDCardAvailable()) {
			return result;
		}
		try {
			File file = new File(path);
			File[] files = file.listFiles();
			if (files == null) {
				return result;
			}

			long dirSize = 0;
			for (File f : files) {
				dirSize += f.length();
			}
			// Pruning is skipped only when the directory holds at most CACHE_SIZE kilobytes and
			// free space is at least FREE_SD_SPACE_NEEDED_TO_CACHE; either an oversized cache or
			// low free space triggers it.
			if (dirSize <= CACHE_SIZE * 1024
					&& !(FREE_SD_SPACE_NEEDED_TO_CACHE > getFreeSpaceOnSDCard()))
				return result;

			// 按修改时间排序后删除最旧的约40%文件
			int removeFactor = (int) (0.4 * files.length + 1);
			// Sorted oldest first, so the loop removes the oldest entries; e.g. 10 files give
			// (int)(4 + 1) = 5 deletions.
			Arrays.sort(files, new FileLastModifySort());
			ZLog.i(TAG, "clear cache files.");
			for (int i = 0; i < removeFactor; i++) {
				ZLog.i(TAG, "delele file: " + files[i].getName());
				files[i].delete();
			}
			result = true;
		} catch (Exception e) {
			ZLog.i(TAG, "delele file fail -->" + e);
		}
		return result;
	}

	/**
	 * 根据文件的最后修改时间进行排序
	 */
	private static class FileLastModifySort implements Comparator<File> {

		@Override
		public int compare(File file01, File file02) {
			// Ascending by lastModified; equal times compare as 0.
			return file01.lastModified() > file02.lastModified() ? 1
					: (file01.lastModified() == file02.lastModified() ? 0 : -1);
		}

	}

	public static void createDirFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Returns the File whether it already existed or was just created, and null only when
	 * createNewFile throws; parent directories are not created here.
	 */
	public static File createNewFile(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				file = null;
			}
		}
		return file;
	}
}
