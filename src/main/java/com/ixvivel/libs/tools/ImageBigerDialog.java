/*
 * Shows one or more images full screen in a swipeable gallery inside a dialog, with a position
 * title such as 2/5, a right-hand title action and a long-press menu for saving. The constructors
 * drop blank URLs, record the starting index and call init, which inflates the layout, wires the
 * gallery, title buttons and listeners, then shows the dialog. The inner adapter loads http or
 * https URLs through the shared image loader with a progress circle, and treats any other string
 * as a local file path. curShow and total are shared by the gallery selection listener, the title
 * click handler and the save download, so they have to follow the list after each change.
 */
package com.ixvivel.libs.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.R;
import com.ixvivel.libs.views.ImageBigGallery;
import com.ixvivel.libs.views.ImageViewTouchBase;
import com.ixvivel.libs.views.LoadingCircleView;
import com.ixvivel.okhttputils.callback.FileCallBack;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ImageBigerDialog implements View.OnClickListener {

	/**
	 * Downloads are written here, under the external storage root, and the media scanner is then
	 * told of the file.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/DCIM";
	private Dialog dialogImageBig;
	private ImageBigGallery gllImageBig;
	private ImageBigAdapter adapter;
	private List<String> urlList;
	private Activity activity;
	private String saveBmpPath;
	private OnItemDelListener delListener;
	private TextView titleText;
	/**
	 * Mirrors the size of urlList and is used only for the title text; curShow below is the
	 * selected index that delete and save act on.
	 */
	private int total;
	private int curShow;
	private ProgressDialog progressDialog = null;
	/**
	 * Shared by every adapter cell: memory and disk caching, RGB_565 to use two bytes per pixel
	 * instead of four, and placeholder drawables for loading, empty URI and failure.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_loading_big)
			.showImageForEmptyUri(R.drawable.ic_loading_failure).showImageOnFail(R.drawable.ic_loading_failure).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public ImageBigerDialog(Activity activity, String url) {

		// Builds a second instance with no save path and no delete listener; that instance shows
		// the dialog, and this one keeps no state.
		new ImageBigerDialog(activity, url, null, null);
	}

	public ImageBigerDialog(Activity activity, String url, String savePath, OnItemDelListener listener) {

		// An empty URL shows a failure toast and no dialog, and every field stays unset in that
		// case.
		if (TextUtils.isEmpty(url)) {
			ToastUtil.showToastShort(activity, "图片加载失败");
		} else {
			this.activity = activity;
			urlList = new ArrayList<String>();
			saveBmpPath = savePath;
			delListener = listener;
			urlList.add(url);
			curShow = 0;
			total = 1;
			init();
		}
	}

	public ImageBigerDialog(Activity activity, List<String> urlListTemp) {

		// Like the single-URL form, a second instance starting at index 0 shows the dialog.
		new ImageBigerDialog(activity, urlListTemp, 0, null, null);
	}

	public ImageBigerDialog(Activity activity, List<String> urlListTemp, int position, String savePath, OnItemDelListener listener) {

		// Removes null or empty entries in place from the caller's list, stepping the index back
		// after each removal so the element shifted into slot i is checked too; for example [a,
		// "", "", b] becomes [a, b]. position is then read against the shortened list.
		for (int i = 0; i < urlListTemp.size(); i++) {
			if (TextUtils.isEmpty(urlListTemp.get(i))) {
				urlListTemp.remove(i);
				i--;
			}
		}

		if (urlListTemp.size() <= 0) {
			ToastUtil.showToastShort(activity, "图片加载失败");
		} else {
			this.activity = activity;
			// The same list object is kept, so later deletions through the title button also
			// shrink the caller's list.
			urlList = urlListTemp;
			saveBmpPath = savePath;
			curShow = position;
			delListener = listener;
			total = urlListTemp.size();
			init();
		}
	}

	@SuppressLint("InflateParams")
	private void init() {

		LayoutInflater inflater = LayoutInflater.from(activity);
		View popBigImage = inflater.inflate(R.layout.view_image_big, null);
		gllImageBig = (ImageBigGallery) popBigImage.findViewById(R.id.image_big_gll);
		RelativeLayout titleLayout = (RelativeLayout) popBigImage.findViewById(R.id.base_title_layout);
		titleText = (TextView) popBigImage.findViewById(R.id.title_tv_text);
		TextView tvRight = (TextView) popBigImage.findViewById(R.id.title_tv_right);
		popBigImage.findViewById(R.id.title_iv_right).setVisibility(View.GONE);
		tvRight.setOnClickListener(this);
		popBigImage.findViewById(R.id.title_iv_left).setOnClickListener(this);

		adapter = new ImageBigAdapter();
		gllImageBig.setAdapter(adapter);
		// Keeps curShow and the 1-based title in step with swipes; selecting index 2 of 5 shows
		// 3/5.
		gllImageBig.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					curShow = position;
					titleText.setText((position + 1) + "/" + total);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		titleLayout.setBackgroundColor(Color.BLACK);
		// The right-hand title action is chosen once: delete when a listener is given, otherwise a
		// save label when a save path is given, otherwise hidden.
		if (delListener != null) {
			tvRight.setVisibility(View.VISIBLE);
			tvRight.setText("删除");
		} else {
			if (!TextUtils.isEmpty(saveBmpPath)) {
				tvRight.setVisibility(View.VISIBLE);
				tvRight.setText("收藏");
			} else {
				tvRight.setVisibility(View.GONE);
			}
		}
		// Runs after setAdapter so the gallery has items to select from.
		gllImageBig.setSelection(curShow); // set the
											// initial
											// item.
		gllImageBig.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A single tap on any image closes the dialog.
				dialogImageBig.cancel();
			}
		});
		gllImageBig.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The long-press menu has one entry, which saves the pressed image rather than the
				// selected one.
				new AlertDialog.Builder(activity).setTitle("操作").setItems(new String[] { "保存图片" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveImg(position);
					}
				}).show();
				return true;
			}
		});

		// Created after the listeners that use it; those listeners only run once the dialog is
		// shown.
		dialogImageBig = new Dialog(activity, R.style.DialogStyleImageBig);
		dialogImageBig.setContentView(popBigImage);

		Window window = dialogImageBig.getWindow();
		window.setWindowAnimations(R.style.anim_zoom_inout_style);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialogImageBig.show();
	}
	/**
	 * 下载
	 */
	private void saveImg(int id){
		// Shows a modal spinner, then downloads the URL at index id into the album folder, named
		// with the current time in milliseconds plus .jpg so repeated saves get distinct names;
		// both callbacks dismiss the spinner.
		progressDialog = ProgressDialog.show(activity, "请稍等", "正在保存图片", true);
		final String picUlr = urlList.get(id);
		urlList.get(id).lastIndexOf("/");
		final String picName = System.currentTimeMillis()+".jpg";
		OkHttpUtils.download(picUlr, null, new FileCallBack(ALBUM_PATH,picName,picUlr) {
			
			@Override
			public void onResponse(File t, String url) {
				
				// Asks the media scanner to index the new file so it appears in the device
				// gallery.
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ALBUM_PATH+"/"+picName)));
				ToastUtil.showToastLong(activity, "已保存到手机相册");
				progressDialog.dismiss();
			}
			
			@Override
			public void onError(Call call, @Nullable Response response, @Nullable Exception e, String url) {
				ToastUtil.showToastLong(activity, "图片保存失败");
				progressDialog.dismiss();
			}
		}, 0);
	}

	/**
	 * The right title text either deletes or saves the current image, depending on how init
	 * labelled it; the left icon closes the dialog.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_tv_right) {
			if (delListener != null) {
				// Removes curShow from the shared list and refreshes the gallery, or closes the
				// dialog when no image is left. The listener gets the index the image had before
				// removal: deleting index 1 of [a, b, c] reports 1 and leaves [a, c].
				urlList.remove(curShow);
				total = urlList.size();
				if (total == 0) {
					dialogImageBig.dismiss();
				} else {
					adapter.notifyDataSetChanged();
					// Takes the gallery's selected position after the refresh, not curShow.
					titleText.setText((gllImageBig.getSelectedItemPosition() + 1) + "/" + total);
				}
				delListener.onItemDel(curShow);
			} else if (!TextUtils.isEmpty(saveBmpPath)) {
				saveImg(curShow);
			}
		} else if (v.getId() == R.id.title_iv_left) {
			dialogImageBig.dismiss();
		}
	}

	/**
	 * Receives the index the deleted image had in the list.
	 */
	public interface OnItemDelListener {
		public void onItemDel(int id);
	}

	/**
	 * Reads urlList live, so getCount follows deletions.
	 */
	class ImageBigAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private boolean[] imgIndex;

		public ImageBigAdapter() {

			// Sized once from the starting list and set to true only for local files;
			// loadingFinished turns any out-of-range index into false through the caught
			// exception.
			imgIndex = new boolean[urlList.size()];
			inflater = LayoutInflater.from(activity);
			ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(activity);
			// Sets up the global image loader with default settings each time an adapter is built.
			ImageLoader.getInstance().init(configuration);
		}

		@Override
		public int getCount() {
			return urlList.size();
		}

		public boolean loadingFinished(int id) {
			boolean flag = false;
			try {
				flag = imgIndex[id];
			} catch (Exception e) {
				flag = false;
			}
			return flag;
		}

		@Override
		public Object getItem(int position) {
			// Cells look up their URL by position in urlList, so these two return fixed values.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// New cells are inflated and tagged with a holder; recycled cells reuse the tagged
			// holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_image_big_adapter, null);
				holder = new ViewHolder();
				holder.ivtb = (ImageViewTouchBase) convertView.findViewById(R.id.image_big_adapter_iv);
				holder.loadview = (LoadingCircleView) convertView.findViewById(R.id.image_big_adapter_loading);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String url = urlList.get(position);
			// A blank URL shows the failure drawable and no loader.
			if (TextUtils.isEmpty(url)) {
				holder.loadview.setVisibility(View.GONE);
				holder.ivtb.setImageResource(R.drawable.ic_loading_failure);
			} else {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					try {
						// Copied into a final local so the anonymous listeners can capture it.
						final ViewHolder finalHolder = holder;
						ImageLoader.getInstance().displayImage(url, holder.ivtb, options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								finalHolder.loadview.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								finalHolder.loadview.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								finalHolder.loadview.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						}, new ImageLoadingProgressListener() {

							@Override
							public void onProgressUpdate(String imageUri, View view, int current, int total) {
								finalHolder.loadview.setMax(total);
								finalHolder.loadview.setProgress(current);
							}
						});
					} catch (Exception e) {
						// An exception thrown directly by displayImage closes the whole dialog
						// after a toast.
						ToastUtil.showToastLong(activity, "该图片已损坏");
						if (dialogImageBig != null) {
							dialogImageBig.dismiss();
						}
					}
				} else {
					try {
						// Local files are marked finished before the loader runs, and the circle
						// is hidden at once.
						imgIndex[position] = true;
						ImageLoader.getInstance().displayImage("file://" + url, holder.ivtb, options);
						holder.loadview.setVisibility(View.GONE);
					} catch (Exception e) {
						ToastUtil.showToastLong(activity, "该图片已损坏");
						if (dialogImageBig != null) {
							dialogImageBig.dismiss();
						}
					}
				}
			}

			return convertView;
		}

		class ViewHolder {
			public ImageViewTouchBase ivtb;
			public LoadingCircleView loadview;
		}
	}
}
