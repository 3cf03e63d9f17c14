/*
 * Loads local images scaled to fit a maximum width and height, and can turn the result into an
 * in-memory JPEG stream. getSizedBitmap decodes twice: once for the bounds only, and once with a
 * power-of-two sample size. It then scales down to the exact limit. BitmapToStream builds on it
 * and recycles the bitmap after compressing.
 */
package com.ixvivel.libs.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片缩放、转换工具类
 */
public class ImageUtil {

	/**
	 * 按最大宽高缩小读取本地图片，读取失败返回null
	 */
	public static Bitmap getSizedBitmap(int maxWidth, int maxHeight, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Bounds of zero or less mean the file is missing or could not be read as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// 先按2的幂采样，再按比例缩放到最大宽高以内
		int sampleSize = 1;
		// maxWidth and maxHeight must be positive for this loop to end. Example: 4000x3000 with
		// max 1000x1000 doubles the sample to 2 and then 4, since 4000/4 = 1000 is still at least
		// 1000. It stops at 4 because 4000/8 = 500 and 3000/8 = 375, giving about 1000x750.
		while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// Continuing the example, scale is min(1000/1000, 1000/750) = 1, so no second scaling step
		// runs.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			// createScaledBitmap can return the same object when no change is needed, and that one
			// must not be recycled.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * 按最大宽高缩小本地图片并转为jpg输入流，失败返回null
	 */
	public static InputStream BitmapToStream(int maxWidth, int maxHeight, String path) {
		try {
			Bitmap bitmap = getSizedBitmap(maxWidth, maxHeight, path);
			if (bitmap == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			// The bitmap is recycled once its bytes are copied out, so the caller only holds the
			// stream.
			bitmap.recycle();
			return new ByteArrayInputStream(out.toByteArray());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}
