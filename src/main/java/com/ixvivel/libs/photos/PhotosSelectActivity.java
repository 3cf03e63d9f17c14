/*
 * Activity with no UI of its own, started by PhotosUtil.selectPictrue. onCreate opens a system
 * chooser for images, optionally with a camera entry that writes to a file in the photo directory.
 * onActivityResult turns each returned Uri into a local path and puts the paths passed in selected
 * first. It then trims the list to max_count and finishes with the list or with RESULT_CANCELED.
 * cameraFile is saved and restored, so the camera's output is still known if the activity is
 * recreated while the chooser is open.
 */
package com.ixvivel.libs.photos;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;

import com.ixvivel.libs.tools.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 无界面的选图页：打开系统相册选图，把选中的图片换成本地路径，
 * 以"select_result"（ArrayList<String>）返回给PhotosUtil.selectPictrue的调用者
 */
public class PhotosSelectActivity extends Activity {
	/**
	 * Extra keys that PhotosUtil fills when it starts this activity.
	 */
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_MAX_COUNT = "max_count";
	public static final String EXTRA_MULTI = "multi";
	public static final String EXTRA_SELECTED = "selected";
	public static final String EXTRA_RESULT = "select_result";

	private static final int REQUEST_PICK = 1;
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When the activity is recreated, the chooser from the first run is already open, so only
		// cameraFile is restored and no second chooser starts.
		if (savedInstanceState != null) {
			String path = savedInstanceState.getString("cameraFile");
			cameraFile = path == null ? null : new File(path);
			return;
		}
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		// Multi-select is only asked of the picker, and onActivityResult accepts both single and
		// multiple answers.
		pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_MULTI, false));
		Intent intent = Intent.createChooser(pick, "选择图片");
		if (getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
			// 选图时也可以拍照，照片存到cameraFile
			cameraFile = new File(PhotosUtil.getPhotoDir(), "camera_" + System.currentTimeMillis() + ".jpg");
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			// EXTRA_INITIAL_INTENTS adds the camera as one more choice next to the picker apps.
			intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
		}
		startActivityForResult(intent, REQUEST_PICK);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFile != null) {
			outState.putString("cameraFile", cameraFile.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ArrayList<String> paths = new ArrayList<>();
		// Earlier selections go first, so the trimming below drops new picks before old ones.
		ArrayList<String> selected = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
		if (selected != null) {
			paths.addAll(selected);
		}
		if (resultCode == RESULT_OK) {
			ArrayList<Uri> uris = new ArrayList<>();
			// ClipData is checked first because multi-select answers arrive there, while a single
			// pick comes in getData. When neither is set, a non-empty cameraFile shows the camera
			// entry was used.
			if (data != null && data.getClipData() != null) {
				ClipData clipData = data.getClipData();
				for (int i = 0; i < clipData.getItemCount(); i++) {
					uris.add(clipData.getItemAt(i).getUri());
				}
			} else if (data != null && data.getData() != null) {
				uris.add(data.getData());
			} else if (cameraFile != null && cameraFile.length() > 0) {
				uris.add(Uri.fromFile(cameraFile));
			}
			for (int i = 0; i < uris.size(); i++) {
				String path = toPath(uris.get(i), i);
				if (path == null) {
					// An unreadable Uri is skipped with a toast, and the other Uris are still
					// processed.
					ToastUtil.showToastShort(this, "图片读取失败");
				} else {
					paths.add(path);
				}
			}
		}
		// A max_count of 0 or less means no limit. Example: with 2 selected paths, 3 new picks and
		// max_count 4, the last new pick is removed and 4 remain.
		int maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 0);
		while (maxCount > 0 && paths.size() > maxCount) {
			paths.remove(paths.size() - 1);
		}
		// An empty list is reported as a cancel even if the picker returned RESULT_OK. A cancel
		// with earlier selections still returns RESULT_OK with those paths.
		if (paths.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			Intent result = new Intent();
			result.putStringArrayListExtra(EXTRA_RESULT, paths);
			setResult(RESULT_OK, result);
		}
		finish();
	}

	/**
	 * file://直接取路径，其它的（content://）复制到本地后取路径
	 */
	private String toPath(Uri uri, int index) {
		// file Uris, such as the camera's output, already name a readable path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// The time and index in the name keep two Uris copied in the same millisecond in separate
		// files.
		File file = new File(PhotosUtil.getPhotoDir(), "select_" + System.currentTimeMillis() + "_" + index + ".jpg");
		try {
			// If openInputStream returns null or throws, the flow ends in the catch and the method
			// returns a null path.
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
