/*
 * Reads and writes local files with 1 KB buffers. getBytes loads a whole file into memory,
 * Stream2File copies an input stream to a path, and saveFile writes a Bitmap as JPEG. The two
 * writers create missing parent folders, close their output stream in finally and return null on
 * IOException. getBytes instead passes IOException on to the caller.
 */
package com.ixvivel.libs.tools;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读写工具类
 */
public class FileUtil {

	private static final int BUFFER_SIZE = 1024;

	/**
	 * 读取文件的全部内容，文件不存在返回null
	 */
	public static byte[] getBytes(String path) throws IOException {
		File file = new File(path);
		// A missing path gives null. A path that names a directory still reaches FileInputStream,
		// which throws FileNotFoundException.
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			// Only the input is closed, because ByteArrayOutputStream holds no system resource.
			in.close();
		}
	}

	/**
	 * 把输入流写到path指定的文件，失败返回null
	 */
	public static File Stream2File(InputStream is, String path) {
		File file = new File(path);
		// A bare file name has no parent, hence the null check.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			// The input stream is read to its end but left open, so the caller keeps ownership of
			// it.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			// After a failure, a partly written file can remain at path.
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 把图片以jpg保存到 dir/fileName，返回文件路径，失败返回null
	 */
	public static String saveFile(Context context, String dir, String fileName, Bitmap bitmap) {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(dirFile, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting. The data is JPEG whatever extension
			// fileName carries.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
