/*
 * Records a camera video in one or more segments up to five minutes, encodes it, and opens a
 * preview screen; it can also open a picked gallery MP4 in that preview. The lifecycle drives the
 * recorder: onResume builds a new preview surface and creates or re-prepares the recorder, and
 * onPause stops recording and releases the camera. Taps on the record checkbox start and stop
 * segments, and a Handler redraws the progress bar and stops recording when the time limit runs
 * out. The next button starts encoding, and the encode callbacks show loading, then open the
 * preview. When the preview returns RESULT_OK under REQUEST_FINISH, this screen finishes.
 */
package com.ixvivel.bsxw.ui.record;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvivel.bsxw.BaseActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.ui.ActivityJump;
import com.ixvivel.bsxw.view.record.ProgressView;
import com.ixvivel.libs.tools.DialogUtil;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.tools.ZLog;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.weibo.sdk.MediaRecorderBase;
import com.yixia.weibo.sdk.MediaRecorderNative;
import com.yixia.weibo.sdk.MediaRecorderSystem;
import com.yixia.weibo.sdk.VCamera;
import com.yixia.weibo.sdk.model.MediaObject;
import com.yixia.weibo.sdk.util.DeviceUtils;
import com.yixia.weibo.sdk.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * <p>
 * 录制一段时间的视频
 * */
public class RecordActivity extends BaseActivity implements View.OnClickListener, MediaRecorderBase.OnErrorListener, MediaRecorderBase.OnEncodeListener {
    /**
     * 录制的时间
     */
    public int RECORD_TIME_MAX = 5 * 60 * 1000;
    /**
     * Ten seconds in milliseconds; this class only declares it.
     */
    public static final int RECORD_10SECOND = 10 * 1000;
    /**
     * 最短录制时间限制
     */
    public static final int RECORD_TIME_MIN = (int) (7 * 1000);

    /**
     * Same value as the initial RECORD_TIME_MAX, five minutes in milliseconds.
     */
    public static final int RECORD_5MINUTE = 5 * 60 * 1000;// 5分钟
    /**
     * Request code for the preview screen, used for both recorded and picked videos; an OK result
     * here closes this activity too.
     */
    public final static int REQUEST_FINISH = 1002;

    /**
     * Request code for the gallery picker, handled in onActivityResult.
     */
    private final static int RESULT_LOAD_VIDEO = 1001;
    /**
     * Message that redraws the progress bar and re-posts itself every 30 ms while mPressedStatus
     * is true.
     */
    private final static int HANDLE_INVALIDATE_PROGRESS = 0;
    /**
     * Message posted when a segment starts, timed to fire when the total reaches RECORD_TIME_MAX.
     */
    private final static int HANDLE_STOP_RECORD = 1;

    private volatile boolean mPressedStatus; //<!-- 如果按住Button的状态下又上滑，则需要停止录制.
    private volatile boolean mReleased; //<!-- 是否释放了资源
    private boolean mCreated; //<!-- Activity是否执行了onCreate

    private RelativeLayout rlPreview;
    private SurfaceView svPreview;
    private ImageView ivNext;
    private ImageView ivClose;
    private CheckBox cbRecord;
    private CheckBox cbFlashLight;
    private ImageView ivChangeCamera;
    private ProgressView pvProgress;
    private MediaRecorderBase mMediaRecorder;
    private LinearLayout llBottomLayout;
    private ImageView ivRecordGallery;
    private String tag;

    private MediaObject mMediaObject;

    // 刷新录制进度，时间到了停止录制
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, so stopRecord and performClick touch views safely; the
            // progress loop ends on its own once mPressedStatus turns false.
            switch (msg.what) {
                case HANDLE_INVALIDATE_PROGRESS: {
                    if (mMediaRecorder == null || isFinishing()) {
                        return;
                    }
                    if (pvProgress != null) {
                        pvProgress.invalidate();
                    }
                    if (mPressedStatus) {
                        sendEmptyMessageDelayed(HANDLE_INVALIDATE_PROGRESS, 30);
                    }
                    break;
                }
                case HANDLE_STOP_RECORD: {
                    // The limit was reached, so recording stops and the next step (the
                    // minimum-length check, then encoding) follows as if the user tapped next.
                    stopRecord();
                    ivNext.performClick();
                    break;
                }
            }
        }
    };

    /**
     * Consumes touches only once the recorder exists and onCreate has finished, so an early touch
     * never reaches a recorder that has not been set up.
     */
    private View.OnTouchListener svPreviewTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mMediaRecorder != null && mCreated) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //手动聚焦
                        checkCameraFocus(event);
                        break;
                }
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mCreated = false; //<!-- 正在创建中，该标志用于在Touch屏幕时，还没有初始化完，防止重大bug.
        // The base class may trigger setViews, initVariable or setTitleViews through its own
        // onCreate.
        super.onCreate(savedInstanceState);
        setContentViewRes(R.layout.act_record_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持常亮
        setViews();
        mCreated = true;
        if (vgSuspendLayout != null) {
            vgSuspendLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        ZLog.e("TAG", "onResume---");
        super.onResume();
        // A new SurfaceView is built on each resume, because the recorder needs a fresh holder
        // after the camera was released in onPause.
        initSurfaceView();// 自定义SurfaceView
        // The filter parser is freed and re-initialised so each resume starts from a clean parser
        // state, matching the free in onPause.
        UtilityAdapter.freeFilterParser();
        UtilityAdapter.initFilterParser();
        cbRecord.setClickable(true);
        if (mMediaRecorder == null) {
            initMediaRecorder();// 初始化媒体记录器(这个函数里面没有设置摄像机的参数)

        } else {
            // After a pause the same recorder and MediaObject are kept, so earlier segments
            // survive; only the surface is reattached and the camera prepared again.
            mMediaRecorder.setSurfaceHolder(svPreview.getHolder());
            mMediaRecorder.prepare();
            pvProgress.setData(mMediaObject);
        }
    }

    @Override
    protected void onPause() {
        ZLog.e("TAG", "onPause---");
        super.onPause();
        // Any running segment is ended before release so its part is closed and the stop timer is
        // cleared.
        stopRecord();//停止录制
        UtilityAdapter.freeFilterParser();//释放过滤器解析
        if (!mReleased && mMediaRecorder != null) {//结束录制
            mMediaRecorder.release();//释放Camera
        }
        mReleased = false;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private boolean checkCameraFocus(MotionEvent event) {
        boolean result = false;
        float x = event.getX();
        float y = event.getY();
        float touchMajor = event.getTouchMajor();
        float touchMinor = event.getTouchMinor();

        float w = svPreview.getWidth();
        float h = svPreview.getHeight();
        // Example: a 1080 px wide preview, x = 540 and touchMajor = 100 gives left (490*2000/1080
        // - 1000) = -92 and right (590*2000/1080 - 1000) = 92 after the int cast.
        Rect touchRect = new Rect((int) ((x - touchMajor / 2) * 2000 / w - 1000), (int) ((y - touchMinor / 2) * 2000 / h - 1000),
                (int) ((x + touchMajor / 2) * 2000 / w - 1000), (int) ((y + touchMinor / 2) * 2000 / h - 1000));
        // Camera.Area takes coordinates in -1000..1000, so the touch pixels are mapped from the
        // preview size into that range. The clamps keep the right and bottom edges at 1000 or
        // less and the left and top edges at -1000 or more.
        if (touchRect.right > 1000) touchRect.right = 1000;
        if (touchRect.bottom > 1000) touchRect.bottom = 1000;
        if (touchRect.left < -1000) touchRect.left = -1000;
        if (touchRect.top < -1000) touchRect.top = -1000;

        // A zero-size touch, or a rect squeezed flat by the clamps, gives an empty area; focus is
        // then skipped and false is returned.
        if (touchRect.left < touchRect.right && touchRect.top < touchRect.bottom) {
            ArrayList<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            // The weight of 1000 is the maximum; with a single area it only marks this area as the
            // focus target.
            focusAreas.add(new Camera.Area(touchRect, 1000));

            mMediaRecorder.manualFocus(new Camera.AutoFocusCallback() {

                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    ZLog.e("TAG", "auto focus is " + success);
                }
            }, focusAreas);

            result = true;
        }
        return result;
    }

    /**
     * 开始录制
     */
    private void startRecord() {
        // The gallery shortcut is hidden as soon as recording is attempted, even if the recorder
        // fails to start a part.
        ivRecordGallery.setVisibility(View.GONE);
        if (mMediaRecorder != null) {
            MediaObject.MediaPart part = mMediaRecorder.startRecord();
            // No part means the recorder could not start, so no timers are posted and
            // mPressedStatus stays false.
            if (part == null) {
                return;
            }
            // 系统录制器下隐藏切换摄像头
            if (mMediaRecorder instanceof MediaRecorderSystem) {
                ivChangeCamera.setVisibility(View.GONE);
            }
            pvProgress.setData(mMediaObject);
        }
        mPressedStatus = true; //<!-- 表示正在录制.
        if (mHandler != null) {
            // Old messages are removed before new ones are posted, so a restart never leaves two
            // progress loops or two stop timers.
            mHandler.removeMessages(HANDLE_INVALIDATE_PROGRESS);
            mHandler.sendEmptyMessage(HANDLE_INVALIDATE_PROGRESS);
            mHandler.removeMessages(HANDLE_STOP_RECORD);
            // The delay is the time left. Example: with 120000 ms already recorded, the stop fires
            // after 300000 - 120000 = 180000 ms.
            mHandler.sendEmptyMessageDelayed(HANDLE_STOP_RECORD,
                    RECORD_TIME_MAX - mMediaObject.getDuration());// 时间到了就取消

        }
    }

    private void stopRecord() {
        mPressedStatus = false;// 放开了按钮的标记false.
        if (mMediaRecorder != null) {
            mMediaRecorder.stopRecord();
        }
        // Clears the pending limit timer so a manual stop is not followed by a second stop and an
        // automatic next click.
        mHandler.removeMessages(HANDLE_STOP_RECORD);
        checkStatus();// 检查状态
    }

    /**
     * 检测录制时间
     */
    private int checkStatus() {
        // Returns the total recorded duration, or 0 while finishing or before a MediaObject
        // exists.
        int duration = 0;
        if (!this.isFinishing() && mMediaObject != null) {
            duration = mMediaObject.getDuration();
            // Both conditions together hold only when nothing has been recorded; that is the only
            // case where the camera switch is shown again here.
            if (duration < RECORD_TIME_MIN && duration == 0) {
                ivChangeCamera.setVisibility(View.VISIBLE);
            }
        }
        return duration;
    }

    private boolean cancelDelete() {
        // A current part flagged remove is a deletion that is still pending; clearing the flag
        // undoes it and tells the caller to swallow this record tap.
        if (mMediaObject != null) {// 获得最后一段没有删除的片段
            MediaObject.MediaPart part = mMediaObject.getCurrentPart();
            if (part != null && part.remove) {
                part.remove = false;
                if (pvProgress != null) {
                    pvProgress.invalidate();// 重新绘制
                }
                return true;
            }
        }
        return false;
    }


    /**
     * 初始化Surface
     */
    private void initSurfaceView() {
        if (svPreview != null) {
            rlPreview.removeView(svPreview);//移除预览视图
            svPreview = null;
        }
        svPreview = new SurfaceView(this);// 初始化一个预览视图
        // 长宽高设置
        int w = DeviceUtils.getScreenWidth(this);
        if (DeviceUtils.hasICS()) {
            svPreview.setOnTouchListener(svPreviewTouch);//触摸焦点,设置监听器
        }
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) llBottomLayout
                .getLayoutParams();
        para.topMargin = w;// 当前视图相对于之前视图的上边的间距.
        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(w,
                w * 4 / 3);// layout布局的属性参数
        svPreview.setLayoutParams(layoutParams);
        rlPreview.addView(svPreview);
    }

    /**
     * 初始化拍摄ֹ
     */
    private void initMediaRecorder() {
        // The native recorder is always used here; the MediaRecorderSystem check in startRecord
        // only matters if that changes.
        mMediaRecorder = new MediaRecorderNative();//初始化视频录制
        mMediaRecorder.setOnErrorListener(this);
        mMediaRecorder.setOnEncodeListener(this);
        //创建一个存放录制视频的文件夹(原理:用时间戳命名)
        File f = new File(VCamera.getVideoCachePath());
        if (!FileUtils.checkFile(f)) {
            f.mkdirs();
        }
        // The millisecond timestamp serves as both the key and the folder name, so each new
        // recorder writes into its own directory.
        String key = String.valueOf(System.currentTimeMillis());//用时间戳命名
        // The returned MediaObject is the shared record of parts and duration that the progress
        // view, the time checks and the encode output path all read.
        mMediaObject = mMediaRecorder.setOutputDirectory(key, VCamera.getVideoCachePath() + key);
        // The holder has to be set before prepare, since prepare opens the camera against that
        // surface.
        mMediaRecorder.setSurfaceHolder(svPreview.getHolder());
        mMediaRecorder.prepare();
    }


    @Override
    protected void setViews() {
        cbRecord = (CheckBox) findViewById(R.id.cb_record);
        ivNext = (ImageView) findViewById(R.id.iv_next);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        cbFlashLight = (CheckBox) findViewById(R.id.cb_flashlight);
        ivChangeCamera = (ImageView) findViewById(R.id.iv_change_camera);
        pvProgress = (ProgressView) findViewById(R.id.pv_record_progress);
        llBottomLayout = (LinearLayout) findViewById(R.id.rl_bottom_layout);
        ivRecordGallery = (ImageView) findViewById(R.id.iv_record_gallery);
        rlPreview = find(R.id.rl_camera_layout);

        ivNext.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivRecordGallery.setOnClickListener(this);
        cbRecord.setOnClickListener(this);

        // Buttons for features the device lacks are hidden and get no listener, so their click
        // branches can't run.
        if (MediaRecorderBase.isSupportFrontCamera()) {
            ivChangeCamera.setOnClickListener(this);
        } else {
            ivChangeCamera.setVisibility(View.GONE);
        }

        if (DeviceUtils.isSupportCameraLedFlash(getPackageManager())) {
            cbFlashLight.setOnClickListener(this);
        } else {
            cbFlashLight.setVisibility(View.GONE);
        }

        // The progress bar scale uses the current RECORD_TIME_MAX, so that value must be settled
        // before setViews runs.
        pvProgress.setMaxDuration(RECORD_TIME_MAX);


    }

    @Override
    protected void doClickAction(int id) {
        super.doClickAction(id);
        switch (id) {
            case R.id.iv_close:
                doBackAction();
                break;
            case R.id.cb_flashlight:
                // Flash only applies to the rear camera, so the toggle is ignored while the front
                // camera is active.
                if (mMediaRecorder != null && !mMediaRecorder.isFrontCamera()) {
                    mMediaRecorder.toggleFlashMode();
                }
                break;
            case R.id.iv_change_camera:
                if (mMediaRecorder != null) {
                    mMediaRecorder.switchCamera();
                    cbFlashLight.setChecked(false);//设置关闭闪光灯
                }
                // After a switch, the flash box is hidden for the front camera and shown again for
                // the rear one only if the device has a flash.
                if (mMediaRecorder.isFrontCamera()) {
                    cbFlashLight.setVisibility(View.INVISIBLE);
                } else if (DeviceUtils.isSupportCameraLedFlash(getPackageManager())) {
                    cbFlashLight.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_record_gallery:
                try {
                    // ACTION_PICK is tried first; if no app handles it, ACTION_GET_CONTENT is
                    // tried, and only if both throw is the toast shown.
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    i.setType("video/*");
                    startActivityForResult(i, RESULT_LOAD_VIDEO);
                } catch (Exception e) {
                    try {
                        Intent ii = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                        ii.setType("video/*");
                        startActivityForResult(ii, RESULT_LOAD_VIDEO);
                    } catch (Exception e1) {
                        ToastUtil.showToastShort(this, "手机视频功能暂不可用");
                    }
                }
                break;
            case R.id.cb_record:
                if (mMediaRecorder != null) {
                    // The checkbox has already toggled when this runs, so checked means the user
                    // wants to start a segment and unchecked means stop.
                    if (cbRecord.isChecked()) {
                        // A new segment is refused once the limit is reached; a tap that only
                        // cancels a pending deletion also starts nothing.
                        if (mMediaObject.getDuration() >= RECORD_TIME_MAX || cancelDelete()) {
                            return;
                        }
                        startRecord();
                        showOrHideView(false);
                    } else {
                        // Only stops if a segment is actually running, so unchecking after a
                        // failed start does nothing.
                        if (mPressedStatus) {
                            stopRecord();
                            if (mMediaObject.getDuration() >= RECORD_TIME_MAX) {
                                ivNext.performClick();
                            }
                            showOrHideView(true);
                        }
                    }
                }
                break;
            case R.id.iv_next:
                // The minimum is 7000 ms over all segments; shorter recordings never reach the
                // encoder.
                if (mMediaObject.getDuration() < RECORD_TIME_MIN) {
                    showToast("请至少录制7秒");
                    return;
                }
                cbRecord.setChecked(false);//设为未选择状态
                // Stopping first ends any running segment so the encoder sees every part closed;
                // encoding then reports back through the OnEncodeListener methods below.
                mMediaRecorder.stopRecord();//停止录制
                mMediaRecorder.startEncoding();//开始编码.

                showOrHideView(true);
                break;
        }
    }

    private void showOrHideView(boolean b) {
        if (b) {
            ivClose.setVisibility(View.VISIBLE);
            // Unlike the hide branch, the camera switch only comes back if the device has a front
            // camera.
            ivChangeCamera.setVisibility(MediaRecorderBase.isSupportFrontCamera() ? View.VISIBLE : View.GONE);
        } else {
            ivClose.setVisibility(View.INVISIBLE);
            ivChangeCamera.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onVideoError(int what, int extra) {

    }

    @Override
    public void onAudioError(int what, String message) {

    }

    @Override
    public void onEncodeStart() {
        showLoading();
        // The record button stays disabled until encoding fails, or until onResume after returning
        // from the preview.
        cbRecord.setClickable(false);
    }

    @Override
    public void onEncodeProgress(int progress) {

    }

    @Override
    public void onEncodeComplete() {
        dismissLoading();
        // Hands the encoded file to the preview with REQUEST_FINISH, so a confirmed preview also
        // closes this screen.
        ActivityJump.toVideoPreview(RecordActivity.this, this.mMediaObject.getOutputTempVideoPath(), tag, REQUEST_FINISH);
        DialogUtil.cancelDialog();
    }

    @Override
    public void onEncodeError() {
        dismissLoading();
        // Re-enables recording so the user can try again with the same segments.
        cbRecord.setClickable(true);
    }

    @Override
    protected void initVariable() {
        // The tag is only passed on to the preview screen; it may be null if the caller set none.
        tag = getIntent().getStringExtra("tag");
    }

    @Override
    protected void setTitleViews() {
        titleLayout.setVisibility(View.GONE);
    }


    @Override
    protected void doBackAction() {
        ZLog.e("is_mediaObject " + (mMediaObject == null));
        // A confirmation is asked only once some video exists; with nothing recorded the screen
        // closes at once.
        if (mMediaObject != null && mMediaObject.getDuration() > 0) {
            DialogUtil.showDialog(this, "是否取消此次录制?", "确认", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the OK button closes the screen; any other button leaves recording as
                    // it was.
                    if (v.getId() == R.id.dialog_prompt_btn_ok)
                        finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * @注释 选取完视频后，进入预览
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUEST_FINISH && resultCode == RESULT_OK) {
            finish();
        }
        //打开相册返回视频
        if (requestCode == RESULT_LOAD_VIDEO && resultCode == RESULT_OK && intent != null) {
            ZLog.e("call");

            String videoPath;
            // Let's read picked video data - its URI
            Uri selectedImage = intent.getData();
            String scheme = selectedImage.getScheme();
            ZLog.e("SCHEMA : " + scheme);
            // Content URIs are resolved to a file path through the DATA column; other schemes such
            // as file use the URI path directly. The path stays null if the row is missing.
            if ("content".equals(scheme)) {
                // Let's read picked video path using content resolver
                String[] filePathColumn = {MediaStore.Video.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                videoPath = null;
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            videoPath = cursor.getString(columnIndex);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } else {
                videoPath = selectedImage.getPath();
            }

            ZLog.e("TAG", videoPath + "----------");

            if (TextUtils.isEmpty(videoPath)) {
                showToast("选择的视频文件不存在，请重新选择");
                return;
            }
            // 上传视频大小限制
            // 获取选择视频的尺寸
            File file = new File(videoPath);
            // Integer division truncates to whole megabytes before the float conversion. Example:
            // 1572864 bytes gives 1, not 1.5.
            float file_size = Float.parseFloat(String.valueOf(file.length() / 1024 / 1024));// MB
            ZLog.e("上传的视频大小 : " + file_size + "mb");

            // 判断视频格式
            if (!videoPath.endsWith(".mp4")) {
                showToast("仅支持MP4格式的视频，请重新选择");
                return;
            }
            String videoTime = "";
            try {
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                retr.setDataSource(videoPath);
                // 获得视频时长
                videoTime = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int time = Integer.parseInt(videoTime);
                ZLog.e("time", time + "");
                if (time < RECORD_TIME_MIN) {
                    showToast("请选择大于" + RECORD_TIME_MIN / 1000 + "秒的视频");
                    return;
                }
            } catch (Exception e) {
                showToast("加载视频失败");
                return;
            }
            // 最大500MB
            if (file_size > 500) {
                showToast("请上传小于500MB的视频");
                return;
            } else {
                ActivityJump.toVideoPreview(RecordActivity.this, videoPath, tag, REQUEST_FINISH);
                return;
            }
        }

    }
}
