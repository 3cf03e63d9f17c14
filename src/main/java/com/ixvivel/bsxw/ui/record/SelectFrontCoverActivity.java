/*
 * Lets the user choose a cover frame from a recorded video, crop it, add a description and tag,
 * and submit the video's metadata and cover to a server; then it hands the video to a background
 * upload service. Intent extras read in initVariable supply the video path, md5 and tag.
 * captureSnapShot loads frames into the shared bitmap field at a seek-bar time, and getBitmap
 * crops and saves that bitmap when publishing. publish validates the input, sendRequest4Submit
 * posts the form, and handleJson records an upload task in the local database before starting the
 * service. When the soft keyboard appears, a global layout listener scrolls the root layout.
 */
package com.ixvivel.bsxw.ui.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.bsxw.BaseActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.bean.record.UploadManagerBean;
import com.ixvivel.bsxw.common.Constants;
import com.ixvivel.bsxw.service.UpLoadVideoService;
import com.ixvivel.bsxw.ui.ActivityJump;
import com.ixvivel.bsxw.utils.oss.db.UploadDBHelper;
import com.ixvivel.bsxw.view.cropimage.CropImageView;
import com.ixvivel.libs.tools.AnimUtil;
import com.ixvivel.libs.tools.DialogUtil;
import com.ixvivel.libs.tools.DisplayUtil;
import com.ixvivel.libs.tools.FileUtil;
import com.ixvivel.libs.tools.NetworkUtil;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.yixia.weibo.sdk.FFMpegUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectFrontCoverActivity extends BaseActivity {

    private Button btnPublish;
    private EditText etDescription;
    private TextView tvCount;
    private RelativeLayout rlParent;
    private TextView tvPrompt, tvTag;
    private CropImageView civ;
    private SeekBar sbProgress;

    /**
     * Video path from the "output" extra; it is the source for every frame grab and becomes the
     * upload task's file path.
     */
    private String mVideoTempPath;
    private String md5;
    /**
     * Starts from the intent extra and is replaced by the tag picker's result; it is sent only
     * when non-empty.
     */
    private String tag;
    /**
     * 总时长,单位是ms
     */
    private int mDuration;
    /**
     * Holds the last frame that was grabbed successfully; a later null grab leaves it unchanged,
     * so the crop uses the last good frame.
     */
    private Bitmap bitmap;
    /**
     * Raw metadata strings, overwritten on every captureSnapShot call and sent as video_w and
     * video_h.
     */
    private String videoWidth, videoHeight;
    /**
     * Remote video name built once per screen, e.g. uid "7" at time 1234 gives "7_1234.mp4"; it is
     * separate from the cover jpg name made in getBitmap.
     */
    private String fileName = "";
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewRes(R.layout.act_select_front_cover_layout);
        // Listeners in initListener use the views found here, so setViews must run first; its
        // frame grab needs mVideoTempPath already set by initVariable.
        setViews();
        initListener();

        if (null != vgSuspendLayout) {
            vgSuspendLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initVariable() {
        mVideoTempPath = this.getIntent().getStringExtra("output");
        tag = getIntent().getStringExtra("tag");
        md5 = getIntent().getStringExtra("md5");
        // Duration in milliseconds; it maps seek-bar percentages to times and is sent to the
        // server as whole seconds.
        mDuration = FFMpegUtils.getVideoDuration(mVideoTempPath, 0);
        fileName = app.userInfo.getUid() + "_" + System.currentTimeMillis() + ".mp4";
    }

    @Override
    protected void setTitleViews() {
        titleIvRight.setVisibility(View.GONE);
        titleText.setText("设置封面");
    }

    @Override
    protected void setViews() {
        civ = (CropImageView) find(R.id.act_select_front_cover_civ);
        sbProgress = (SeekBar) find(R.id.act_select_front_cover_sb_progress);
        btnPublish = (Button) find(R.id.act_select_front_cover_btn_do_submit);
        etDescription = (EditText) find(R.id.act_select_front_cover_et_description);
        tvCount = (TextView) find(R.id.act_select_front_cover_tv_count);
        tvTag = (TextView) find(R.id.act_select_front_cover_tv_tag);
        tvPrompt = (TextView) find(R.id.act_select_front_cover_tv_prompt);
        rlParent = (RelativeLayout) find(R.id.rl_parent);

        // Progress is treated as a percentage of mDuration, so the range is 0 to 100.
        sbProgress.setMax(100);

        // Shows the frame at 0 ms first; if this returns null, bitmap stays null and getBitmap
        // later returns null, which makes publish report a cover failure.
        Bitmap temp = captureSnapShot(0);
        if (null != temp) {
            bitmap = temp;
            civ.setImage(bitmap);
        }

        int width = DisplayUtil.getScreenWidth(this);
        // Cover area height for a 4:3 box, e.g. a 1080 px screen gives 810, so the prompt width
        // becomes (1080 - 810) / 2 = 135.
        int height = width * 3 / 4;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvPrompt.getLayoutParams();
        params.width = (width - height) / 2;
        tvPrompt.setLayoutParams(params);

        if (!TextUtils.isEmpty(tag))
            tvTag.setText(tag);
    }

    private void initListener() {
        btnPublish.setOnClickListener(this);
        tvTag.setOnClickListener(this);

        etDescription.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 200, e.g. "37/200"; the count itself does not
                // stop longer input.
                tvCount.setText(etDescription.getText().length() + "/" + 200);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Multiplying before dividing keeps precision, e.g. progress 40 of a 15000 ms
                // video gives 6000 ms. A frame is grabbed only when the drag ends, not on every
                // progress change.
                int selectTime = progress * mDuration / 100; // 表示哪个时间点

                Bitmap temp = captureSnapShot(selectTime);
                if (null != temp) {
                    bitmap = temp;
                    civ.setImage(bitmap);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

        });

        rlParent.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * index is in milliseconds and is converted to microseconds for getFrameAtTime, which may
     * return a nearby sync frame or null. Each call also refreshes videoWidth and videoHeight.
     */
    private Bitmap captureSnapShot(int index) {
        MediaMetadataRetriever retriver = new MediaMetadataRetriever();
        try {
        retriver.setDataSource(mVideoTempPath);

        videoWidth = retriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        videoHeight = retriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

        return retriver.getFrameAtTime(index * 1000L);
        } finally {
            try {
                retriver.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void doClickAction(int viewId) {
        switch (viewId) {
            case R.id.title_iv_left:
                // The title back arrow goes through the same confirmation dialog as the back
                // action.
                doBackAction();
                break;
            case R.id.act_select_front_cover_btn_do_submit:
                publish();
                break;
            case R.id.act_select_front_cover_tv_tag:
                // Opens the tag picker with the current tag; the chosen tag comes back through
                // onActivityResult.
                ActivityJump.toVideoTag(this, tag);
                break;
        }
    }

    @Override
    protected void doBackAction() {
        DialogUtil.showDialog(this, "确定返回并放弃本次编辑？", "确认", "取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the OK button closes the screen; any other button leaves the editing state
                // as it is.
                if (v.getId() == R.id.dialog_prompt_btn_ok) {
                    finish();
                    AnimUtil.pushRightInAndOut(SelectFrontCoverActivity.this);
                }
            }
        });
    }

    private void publish() {
        /** 获取截取图片的位置，在原图 */
        Point point = civ.getPoint();
        /** 裁剪并保存图片 */
        imagePath = getBitmap(point);

        // The cover is saved before the description is checked, so every tap writes a new
        // timestamped jpg, even when validation then fails.
        String description = etDescription.getText().toString().trim();

        // Needs at least 5 characters after trimming, e.g. "abc  " trims to 3 and is rejected.
        if (TextUtils.isEmpty(description) || description.length() < 5) {
            showToast("请完善视频简介内容");
        } else {
            if (!TextUtils.isEmpty(imagePath)) {
                sendRequest4Submit();
            } else {
                showToast("截取封面图失败，请重试");
            }
        }
    }

    /**
     * 提交
     */
    private void sendRequest4Submit() {
        // The base-class flag is set before posting, so repeated taps cannot start a second submit
        // while it is true.
        if (!isRequesting[0]) {
            showLoading();
            isRequesting[0] = true;

            RequestParams params = new RequestParams();
            params.put("uc_token", "bsxw_" + app.userInfo.getXn().getUid());
            // Integer division drops the remainder, e.g. 15800 ms is sent as "15".
            params.put("video_duration", mDuration / 1000 + "");
            if (!TextUtils.isEmpty(tag))
                params.put("tag", tag);
            params.put("video_md5", md5);
            params.put("video_w", videoWidth);
            params.put("video_h", videoHeight);
            // content and img are added after this signing call.
            params = OkHttpUtils.customSignRequestParamsBSXW(params);
            params.put("content", etDescription.getText().toString().trim());

            // The cover goes up as a multipart JPEG part named thumb.jpg.
            params.put("img", new File(imagePath), "thumb.jpg", MediaType.parse("image/jpeg"));
            ZLog.e(params.toString() + " : imagepath : " + imagePath);

            // Request id 0 is what handleJson matches to treat the reply as this submission.
            OkHttpUtils.postCustomFixedParams(app.urls.getSubmitVideo(), params, 0, this);
        }
    }

    /**
     * 提交 参数解析
     */
    @Override
    protected void handleJson(String json, int which) {
        super.handleJson(json, which);
        ZLog.jsonI(json);

        try {
            if (which == 0) {
                // optString returns an empty string when "id" is missing; only malformed JSON
                // throws, and then the exception is logged and no task is created.
                String id = new JSONObject(json).optString("id");
                UploadManagerBean bean = new UploadManagerBean();
                bean.setId(id);
                bean.setFliePath(mVideoTempPath);
                bean.setFlieName(fileName);
                bean.setImgUrl("file://" + imagePath);
                bean.setPercent(0);
                bean.setUid(app.userInfo.getUid());
                bean.setUploadStatus(0);
                bean.setTitle(getTime());

                // Duplicates are detected by user id plus local video path; a match only shows a
                // toast, so nothing is inserted and the screen stays open.
                UploadManagerBean dbBean = UploadDBHelper.getInstance(app).selectUploadTaskForPath(app.userInfo.getUid(), bean.getFliePath());

                if (dbBean == null) {
                    // The task is stored with status 0 before upload decides how to start it.
                    UploadDBHelper.getInstance(app).insertUploadTask(bean);
                    upload(bean);
                } else {
                    ToastUtil.showToastShort(this, "该视频已经上传过了");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void upload(final UploadManagerBean bean) {
        // On Wi-Fi the upload starts at once; otherwise the user must confirm, and cancelling
        // leaves the task stored with status 0 and this screen open.
        if (NetworkUtil.isWifiConnected(getApplicationContext())) {
            startUploadVideoService(bean);
        } else {
            DialogUtil.showDialog(SelectFrontCoverActivity.this, "你确定要使用流量上传吗？", "确定", "取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.dialog_prompt_btn_ok) {
                        startUploadVideoService(bean);
                    }
                }
            });
        }
    }

    private void startUploadVideoService(UploadManagerBean bean) {

        // Status 1 is saved before the service starts, so the database shows the task as started.
        bean.setUploadStatus(1);
        UploadDBHelper.getInstance(getApplicationContext()).updateUploadTask(bean);

        Intent intent = new Intent(getApplicationContext(), UpLoadVideoService.class);
        intent.setAction("action_start");
        intent.putExtra("UploadManagerBean", bean);
        startService(intent);
        // RESULT_OK tells the calling screen that the video was handed to the upload service.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Crops the frame to 16:9 from the crop view's point. A frame at least as tall as 16:9 keeps
     * its width and cuts its height; a wider frame keeps its height and cuts its width. The
     * rectangle is shrunk so it stays inside the bitmap.
     */
    private String getBitmap(Point point) {
        if (null == bitmap) {
            return null;
        }

        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        Bitmap finalBitmap;
        int cuttingHeight = (bitmap.getWidth() * 9 / 16);

        // 裁剪后图片的宽(16:9)
        int cuttingWidth = (bitmap.getHeight() * 16 / 9);
        // 按16:9裁减宽高
        if (cuttingHeight <= bitmapHeight) {
            if ((point.x + bitmapWidth) > bitmapWidth) {
                bitmapWidth -= point.x;
            }
            if ((point.y + cuttingHeight) > bitmapHeight) {
                cuttingHeight = bitmapHeight - point.y;
            }
            finalBitmap = Bitmap.createBitmap(bitmap, point.x, point.y, bitmapWidth, cuttingHeight);
        } else {
            if ((point.x + cuttingWidth) > bitmapWidth) {
                cuttingWidth = bitmapWidth - point.x;
            }
            if ((point.y + bitmapHeight) > bitmapHeight) {
                bitmapHeight = bitmapHeight - point.y;
            }
            finalBitmap = Bitmap.createBitmap(bitmap, point.x, point.y, cuttingWidth, bitmapHeight);
        }

        // This local name hides the field fileName; the cover gets a timestamped jpg name in the
        // project directory.
        String fileName = System.currentTimeMillis() + ".jpg";
        return FileUtil.saveFile(this, Constants.DIR_PROJECT, fileName, finalBitmap);

    }

    /**
     * 视频的简介Tag标签的返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any RESULT_OK reply is read as a tag result.
        if (resultCode == Activity.RESULT_OK) {
            tag = data.getStringExtra("tag");
            tvTag.setText(tag);
        }
    }

    private String getTime() {
        // Local time to the minute, used as the upload task's title.
        String formatDate = "yyyy-MM-dd HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(formatDate);
        return format.format(new Date());
    }

    /**
     * Remembers the last detected keyboard state, so the layout scrolls only when that state
     * changes.
     */
    private boolean showKeyboard;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rlParent.getWindowVisibleDisplayFrame(r);

            int minKeyboardHeight = 150; // 设置一个键盘最小高度
            int statusBarHeight = getStatusBarHeight(SelectFrontCoverActivity.this);
            int screenHeight = rlParent.getRootView().getHeight();
            // The obscured height includes the status bar, so it is subtracted below. E.g. root
            // 1920, visible frame 1000 and status bar 60 give 920 - 60 = 860 > 150, which means
            // the keyboard is shown.
            int keypadHeight = screenHeight - (r.bottom - r.top);

            int[] location = new int[2];
            rlParent.getLocationOnScreen(location);

            if (showKeyboard) { // 隐藏键盘
                if (keypadHeight - statusBarHeight < minKeyboardHeight) {
                    showKeyboard = false;
                    rlParent.scrollTo(0, 0);
                }
            } else { // 显示键盘
                if (keypadHeight - statusBarHeight > minKeyboardHeight) {
                    // Scrolls the content up by twice the layout's on-screen top, e.g. a top at
                    // 200 scrolls to 400.
                    rlParent.scrollTo(0, 2 * location[1]);
                    showKeyboard = true;
                }
            }
        }
    };

    /**
     * Finds the internal status_bar_height dimension id by reflection and converts it to pixels;
     * any failure is logged and returns 0, which leaves the status bar inside keypadHeight.
     */
    public static int getStatusBarHeight(Context context) {
        // 获取status_bar_height资源的ID
        int result = 0;
        try {
            // 根据资源ID获取响应的尺寸值
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();

            Field field = c.getField("status_bar_height");

            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
