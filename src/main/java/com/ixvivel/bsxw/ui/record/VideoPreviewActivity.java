/*
 * Previews a recorded video on a GL surface with a chosen filter. On "next", it asks the server to
 * check the video's MD5, then either passes the raw file on or re-encodes it with ffmpeg using the
 * filter. initVariable reads the input path and hashes the file on a background thread into
 * videoMd5; setViews parses that path, so it relies on initVariable having run first. loadThemes
 * builds the filter thumbnails and clicks the first one, which sets mCurrentTheme; handleJson case
 * 0 then branches on whether that filter's config string is empty. Encoding runs on a worker
 * thread and reports its exit status through mHandler, which moves on only on status 0.
 */
package com.ixvivel.bsxw.ui.record;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvivel.bsxw.BaseActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.bean.record.VideoFilter;
import com.ixvivel.bsxw.common.Constants;
import com.ixvivel.bsxw.ui.ActivityJump;
import com.ixvivel.bsxw.view.record.ThemeGroupLayout;
import com.ixvivel.bsxw.view.record.ThemeView;
import com.ixvivel.libs.tools.AnimUtil;
import com.ixvivel.libs.tools.DialogUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.weibo.sdk.util.ConvertToUtils;
import com.yixia.weibo.sdk.util.DeviceUtils;
import com.yixia.weibo.sdk.util.FileUtils;
import com.yixia.weibo.sdk.util.StringUtils;

import java.io.File;

import org.wysaid.view.VideoPlayerGLSurfaceView;

/**
 * 视频预览，处理滤镜效果。
 *
 */
public class VideoPreviewActivity extends BaseActivity {
	/**
	 * Set to the instance being created in onCreate.
	 */
	static VideoPreviewActivity videoPreviewActivity;
	private Button btnNext;
	/** 开始编码. */
	private boolean mStartEncoding;
	/** 输入、输出视频路径. */
	private String mVideoInputPath, mVideoOutputPath;
	/**
	 * Gap of 8dp, converted to pixels in initVariable, placed before every filter thumbnail except
	 * the first.
	 */
	private int mLeftMargin;
	/**
	 * Child index of the filter that loadThemes selects automatically, which is the first entry of
	 * the Constants filter arrays.
	 */
	private static final int NO_THEME_INDEX = 0;
	private ThemeGroupLayout mFilters;

	private VideoPlayerGLSurfaceView mThemeSufaceView;
	private VideoFilter mCurrentTheme;
	private ProgressDialog mProgressDialog;
	private String tag;// 从哪个入口进入视频录制
	/**
	 * Stays empty until the background hash from initVariable assigns it; sendRequest4CheckMD5
	 * refuses to proceed while it is empty.
	 */
	private String videoMd5 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.act_video_preview_layout);
		// Keeps the screen on during the looping preview and the encoding.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setViews();
		videoPreviewActivity = this;
		if (vgSuspendLayout != null) {
			vgSuspendLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initVariable() {
		mVideoInputPath = getIntent().getStringExtra("output");
		tag = getIntent().getStringExtra("tag");
		mLeftMargin = ConvertToUtils.dipToPX(this, 8.0F);
		// Hashing runs off the UI thread; until it finishes, the next button only shows a "please
		// wait" toast.
		new Thread(new Runnable() {
			@Override
			public void run() {
				videoMd5 = FileUtils.calculateMD5(new File(mVideoInputPath));
			}
		}).start();
	}

	@Override
	protected void setTitleViews() {
		titleIvRight.setVisibility(View.GONE);
		titleText.setText("视频编辑");
	}

	@Override
	protected void setViews() {
		btnNext = (Button) find(R.id.btn_next);
		btnNext.setOnClickListener(this);

		mThemeSufaceView = (VideoPlayerGLSurfaceView) findViewById(R.id.preview_theme);
		mFilters = (ThemeGroupLayout) findViewById(R.id.filters);

		mThemeSufaceView.setOnClickListener(this);

		View preview_layout = findViewById(R.id.preview_layout);
		LinearLayout.LayoutParams mPreviewParams = (LinearLayout.LayoutParams) preview_layout.getLayoutParams();
		// Makes the preview area square by setting its height to the screen width.
		mPreviewParams.height = DeviceUtils.getScreenWidth(this);

		// load theme
		loadThemes();

		// load player
		mThemeSufaceView.setVideoUri(Uri.parse(mVideoInputPath), playPreparedCallback, playCompletionCallback);
	}

	@Override
	protected void doClickAction(int viewId) {
		switch (viewId) {
		case R.id.title_iv_left:// 返回
			doBackAction();
			break;
		case R.id.btn_next:// 下一步
			sendRequest4CheckMD5();
			break;
		default:
			break;
		}
	}

	@Override
	protected void doBackAction() {
		DialogUtil.showDialog(this, "是否要取消发布?", "确认", "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.dialog_prompt_btn_ok) {// 确定
					VideoPreviewActivity.this.finish();
					AnimUtil.pushRightInAndOut(VideoPreviewActivity.this);
				}
			}
		});
	}

	private void sendRequest4CheckMD5() {
		// isRequesting[0] is set below and stops repeated taps from sending duplicate MD5 checks.
		if (!isRequesting[0]) {
			if (TextUtils.isEmpty(videoMd5)) {
				showToast("正在校验视频，请稍候再试！");
				return;
			}
			showLoading();
			isRequesting[0] = true;
			RequestParams params = new RequestParams();
			params.put("video_md5", videoMd5);
			params = OkHttpUtils.customSignRequestParamsBSXW(params);
			// Request id 0 routes the response to case 0 of handleJson.
			OkHttpUtils.postCustomFixedParams(app.urls.getCheckMD5Url(), params, 0, this);
		}
	}

	@Override
	protected void handleJson(String json, int which) {
		super.handleJson(json, which);
		switch (which) {
		case 0:
			// mCurrentTheme comes from the default selection made in loadThemes; an empty filter
			// config means no filter is applied, so the original file is passed on without
			// encoding.
			if (TextUtils.isEmpty(mCurrentTheme.getFilter())) {
				// 没有添加滤镜
				ActivityJump.toSelectFrontCover(this, mVideoInputPath, videoMd5, tag);
			} else {
				startEncoding();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 外部存储是否可移除；旧版本系统上判断是否已移除.
	 *
	 * @return true 可移除/已移除
	 */
	public static boolean isExternalStorageRemovable() {
		// Gingerbread and later can ask the platform directly; the older fallback only reports
		// whether the media is currently removed.
		if (DeviceUtils.hasGingerbread()) {
			return Environment.isExternalStorageRemovable();
		}
		return "removed".equals(Environment.getExternalStorageState());
	}

	/** 转码完成的回调. */
	private static final int ENCODINGCOMPLETE = 100;

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the video because onPause released the player; on first start this call follows
		// the one in setViews.
		if (mThemeSufaceView != null) {
			mThemeSufaceView.onResume();
			mThemeSufaceView.setVideoUri(Uri.parse(mVideoInputPath), playPreparedCallback, playCompletionCallback);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// 暂停视频
		mThemeSufaceView.release();
		mThemeSufaceView.onPause();
	}

	private void startEncoding() {

		File file = new File(Constants.DIR_PROJECT);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Output name is the current milliseconds plus the input's extension, e.g. input
		// "/a/v.mp4" at time 123 gives "123.mp4" under DIR_PROJECT; an input path with no dot
		// makes substring throw.
		File fullFile = new File(Constants.DIR_PROJECT,
				System.currentTimeMillis() + mVideoInputPath.substring(mVideoInputPath.lastIndexOf(".")));
		mVideoOutputPath = fullFile.getPath();
		// Stops the preview before encoding starts.
		mThemeSufaceView.release();

		// Once set, this makes loadThemes add no more filter items; only a successful encode
		// clears it.
		mStartEncoding = true;
		showProgress("", "正在转码…");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 转码
				StringBuffer sb = new StringBuffer();
				// Builds the command: input file, the filter graph from the chosen theme's cmd,
				// H.264 at a 2048k bitrate and 15 fps, written to mVideoOutputPath.
				sb.append("ffmpeg");
				sb.append(" -i ");
				sb.append(mVideoInputPath);
				sb.append(" -vf \"");
				sb.append(mCurrentTheme.getCmd());
				sb.append("\" -vcodec h264 -strict -2 -b 2048k -r 15 ");
				sb.append(mVideoOutputPath);
				String cmd = sb.toString();
				ZLog.e("TAG", cmd);

				// FFmpegRun blocks this worker thread; its status goes to mHandler as arg1, where
				// 0 counts as success.
				int status = UtilityAdapter.FFmpegRun("", cmd);

				Message msg = mHandler.obtainMessage();
				msg.what = ENCODINGCOMPLETE;
				msg.arg1 = status;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created during field initialization on the UI thread, so encoding results reach the main
	 * thread, where dialogs and navigation can run.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ENCODINGCOMPLETE:
				hideProgress();
				if (msg.arg1 == 0) {
					mStartEncoding = false;
					// 转码成功
					ActivityJump.toSelectFrontCover(VideoPreviewActivity.this, mVideoOutputPath, videoMd5, tag);
				} else {
					// On failure mStartEncoding stays true; pressing next again repeats the MD5
					// check and the encode.
					showToast("转码失败！");
				}
				break;
			default:
				break;
			}
		}
	};

	/** 准备完成后的回调，启动视频播放. */
	private VideoPlayerGLSurfaceView.PlayPreparedCallback playPreparedCallback = new VideoPlayerGLSurfaceView.PlayPreparedCallback() {
		@Override
		public void playPrepared(MediaPlayer mp) {
			// Reapplies the selected filter every time a player is prepared, because onResume
			// attaches the video again.
			if (null != mCurrentTheme)
				mThemeSufaceView.setFilterWithConfig(mCurrentTheme.getFilter());
			mp.start();
		}
	};
	/** 播放完成的回调. */
	private VideoPlayerGLSurfaceView.PlayCompletionCallback playCompletionCallback = new VideoPlayerGLSurfaceView.PlayCompletionCallback() {
		@Override
		public void playComplete(MediaPlayer mp) {
			// Restarting on completion makes the preview loop.
			mp.start();
		}

		@Override
		public boolean playFailed(MediaPlayer mp, int what, int extra) {
			return true;
		}
	};

	/**
	 * Adds one ThemeView per filter, then clicks the first one so that mCurrentTheme and the
	 * surface filter start set; does nothing once the activity is finishing or encoding has
	 * started.
	 */
	private void loadThemes() {
		if (isFinishing()) {
			return;
		}
		// 编码开始后不再添加主题数据
		if (mStartEncoding) {
			return;
		}
		/** 添加默认滤镜和素材滤镜 */
		for (int i = 0; i < Constants.FILTER_NAME.length; i++) {
			VideoFilter filter = new VideoFilter();
			filter.setFilterName(Constants.FILTER_NAME[i]);
			filter.setFilter(Constants.FILTER_DATA[i]);
			filter.setIconId(Constants.FILTER_ICON[i]);
			filter.setCmd(Constants.FILTER_CMD[i]);
			addThemeItem(mFilters, filter, i);
		}

		// load default
		mFilters.getChildAt(NO_THEME_INDEX).performClick();
	}

	/** 滤镜点击监听 */
	private View.OnClickListener mThemeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// addThemeItem stores the VideoFilter as each view's tag.
			VideoFilter theme = (VideoFilter) v.getTag();
			processTheme(theme);
		}
	};

	/** 添加滤镜主题. */
	private ThemeView addThemeItem(ThemeGroupLayout layout, VideoFilter theme, int index) {
		ThemeView themeView = new ThemeView(this, theme);
		themeView.getIcon().setImageResource(theme.getIconId());
		themeView.setOnClickListener(mThemeClickListener);
		themeView.setTag(theme);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only items after the first get a left margin, so there are gaps between thumbnails but
		// none before the first.
		if (index > 0) {
			lp.leftMargin = mLeftMargin;
		}
		layout.addView(themeView, index, lp);
		return themeView;
	}

	/** 滤镜主题 处理. */
	private void processTheme(VideoFilter theme) {
		if (null != theme) {
			mCurrentTheme = theme;
			// Broadcasts the selected name through the layout's observable, then applies the
			// filter config to the live preview.
			mFilters.mObservable.notifyObservers(theme.getFilterName());
			mThemeSufaceView.setFilterWithConfig(theme.getFilter());
		}
	}

	private void showProgress(String title, String message) {
		showProgress(title, message, -1);
	}

	/**
	 * The dialog is created once and reused, so the theme only matters on first creation; the
	 * two-argument overload passes -1, which gives the default style.
	 */
	private void showProgress(String title, String message, int theme) {
		if (mProgressDialog == null) {
			if (theme > 0)
				mProgressDialog = new ProgressDialog(this, theme);
			else
				mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setIndeterminate(true);
		}
		// The title is set only when non-empty, so an earlier title is kept otherwise.
		if (!StringUtils.isEmpty(title))
			mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	public void hideProgress() {
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the next screen returns RESULT_OK, this passes it upward and closes the preview;
		// requestCode is ignored.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
