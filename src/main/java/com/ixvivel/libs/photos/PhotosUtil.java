/*
 * Starts camera, picker and crop activities for a caller Activity. A single shared instance keeps
 * the last camera file path and the last crop output file, so results arriving in the caller's
 * onActivityResult can be read from it. Cropping runs in two steps: the caller starts
 * startCameraForCut or selectPictrueForCut. On 704 or 703 it then calls CutPicFormCamera or
 * CutPicFormPictrue, whose result arrives as 705 and is read with getCutPic. Camera and crop files
 * go to jky/photos on external storage.
 */
package com.ixvivel.libs.photos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * 拍照、相册选图和裁剪，结果回到调用者的onActivityResult：
 * 701 拍照（路径用getCameraPath取），702 相册选图（"select_result"为选中的图片路径），
 * 703 相册选图待裁剪，704 拍照待裁剪，705 裁剪完成（图片用getCutPic取）
 */
public class PhotosUtil {
	/**
	 * The caller matches these codes in onActivityResult, so they must not clash with the caller's
	 * own request codes.
	 */
	public static final int REQUEST_CAMERA = 701;
	public static final int REQUEST_SELECT = 702;
	public static final int REQUEST_SELECT_FOR_CUT = 703;
	public static final int REQUEST_CAMERA_FOR_CUT = 704;
	public static final int REQUEST_CUT = 705;

	private static PhotosUtil instance;
	/**
	 * This state is shared by every caller. A second startCamera before the first result
	 * overwrites cameraPath, and a second crop overwrites cutPic.
	 */
	private String cameraPath;
	private File cutPic;

	private PhotosUtil() {
	}

	public static PhotosUtil getInstance() {
		// Created on first use, and every caller gets the same instance.
		if (instance == null) {
			synchronized (PhotosUtil.class) {
				if (instance == null) {
					instance = new PhotosUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * 拍照、裁剪的图片存放目录
	 */
	static File getPhotoDir() {
		// The directory is made when first needed, and PhotosSelectActivity also writes its camera
		// and copied files here.
		File dir = new File(Environment.getExternalStorageDirectory(), "jky/photos");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 拍照，结果为701
	 */
	public void startCamera(Activity activity) {
		startCamera(activity, REQUEST_CAMERA);
	}

	/**
	 * 拍照后裁剪，拍照结果为704，再调用CutPicFormCamera
	 */
	public void startCameraForCut(Activity activity) {
		startCamera(activity, REQUEST_CAMERA_FOR_CUT);
	}

	private void startCamera(Activity activity, int requestCode) {
		// The path is stored before the camera starts, so getCameraPath and CutPicFormCamera can
		// find the photo when the result comes back.
		File file = new File(getPhotoDir(), "camera_" + System.currentTimeMillis() + ".jpg");
		cameraPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the image to this file instead of returning it
		// in the result Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 最近一次拍照的图片路径
	 */
	public String getCameraPath() {
		return cameraPath;
	}

	/**
	 * 从相册选图，结果为702，Intent中"select_result"为选中图片路径的ArrayList
	 *
	 * @param showCamera 选图时是否可以改为拍照
	 * @param maxCount   最多选几张
	 * @param multi      是否多选
	 * @param selected   已选中的图片路径，会放在结果的最前面，可为null
	 */
	public void selectPictrue(Activity activity, boolean showCamera, int maxCount, boolean multi, ArrayList<String> selected) {
		Intent intent = new Intent(activity, PhotosSelectActivity.class);
		intent.putExtra(PhotosSelectActivity.EXTRA_SHOW_CAMERA, showCamera);
		intent.putExtra(PhotosSelectActivity.EXTRA_MAX_COUNT, maxCount);
		intent.putExtra(PhotosSelectActivity.EXTRA_MULTI, multi);
		// A null selected list is passed on as is, and PhotosSelectActivity then starts from an
		// empty list.
		intent.putStringArrayListExtra(PhotosSelectActivity.EXTRA_SELECTED, selected);
		activity.startActivityForResult(intent, REQUEST_SELECT);
	}

	/**
	 * 从相册选一张图待裁剪，结果为703，再调用CutPicFormPictrue
	 */
	public void selectPictrueForCut(Activity activity) {
		// Picks exactly one image and keeps its content Uri, which CutPicFormPictrue passes to the
		// crop without copying it.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_SELECT_FOR_CUT);
	}

	/**
	 * 裁剪703选出的图片，结果为705
	 */
	public void CutPicFormPictrue(Activity activity, Intent data, int width, int height) {
		// data must be the Intent delivered with 703, because its getData Uri is what gets
		// cropped.
		startCut(activity, data.getData(), width, height);
	}

	/**
	 * 裁剪704拍的照片，结果为705
	 */
	public void CutPicFormCamera(Activity activity, Intent data, int width, int height) {
		// data is not read. The photo is found through cameraPath, so it must come from the last
		// startCameraForCut on this instance.
		startCut(activity, Uri.fromFile(new File(cameraPath)), width, height);
	}

	private void startCut(Activity activity, Uri uri, int width, int height) {
		// Each crop gets a new output file, so getCutPic cannot return an older crop for a new
		// request.
		cutPic = new File(getPhotoDir(), "cut_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// The read grant lets the crop app open a picked content Uri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		// The aspect ratio and the output size are both width by height, so 300 by 300 asks for a
		// square 300 px image.
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		// Asks the crop app to write into cutPic rather than put the bitmap in the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cutPic));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, REQUEST_CUT);
	}

	/**
	 * 裁剪好的图片，裁剪没有写出图片时为null
	 */
	public File getCutPic() {
		// Returns null when the crop wrote nothing to the file, as after a cancel.
		if (cutPic != null && cutPic.exists() && cutPic.length() > 0) {
			return cutPic;
		}
		return null;
	}
}
