/*
 * Lists the current user's video upload tasks read from UploadDBHelper and keeps each row current
 * from broadcasts sent during uploads. When opened with a "fliePath" extra, it looks up that
 * file's task and starts UpLoadVideoService for it, asking for confirmation first when not on
 * Wi-Fi. Progress broadcasts update one row by path; success and status-update broadcasts reload
 * one task from the database and swap it in by id; error broadcasts reload the whole list. The
 * receiver is registered in setViews and unregistered in onDestroy.
 */
package com.ixvivel.bsxw.ui.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.bsxw.BaseActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.adapter.MVUploadingAdapter;
import com.ixvivel.bsxw.bean.record.UploadManagerBean;
import com.ixvivel.bsxw.service.UpLoadVideoService;
import com.ixvivel.bsxw.utils.oss.db.UploadDBHelper;
import com.ixvivel.libs.tools.DialogUtil;
import com.ixvivel.libs.tools.NetworkUtil;
import com.ixvivel.libs.tools.ZLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Mv 视频上传进程界面
 */
public class MVUploadManageActivity extends BaseActivity {

    /**
     * Reassigned from the database together with setDatas, so this field and the list last handed
     * to the adapter stay the same object; the success branches edit it in place.
     */
    private List<UploadManagerBean> uploadingDatas = new ArrayList<UploadManagerBean>();
    private MVUploadingAdapter mvUploadingAdapter;
    private TextView tvEmptyName;
    private ListView mListView;

    /**
     * Set only when another screen hands over a file to upload; otherwise no upload is started
     * here.
     */
    private String startFile;// Mv界面上传时传递的文件路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewRes(R.layout.act_mv_upload_complete_layout);
        setViews();
        // Hides the suspended layout and drops its receiver on this screen.
        if (null != vgSuspendLayout) {
            vgSuspendLayout.setVisibility(View.GONE);
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // failure is caught and logged.
        try {
            unregisterReceiver(receiverSuspendChanged);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initVariable() {
        // Tasks are loaded for the signed-in user's uid before the adapter is built around them.
        uploadingDatas = UploadDBHelper.getInstance(this).selectAllUploadingData(app.userInfo.getUid(), 4);
        mvUploadingAdapter = new MVUploadingAdapter(this, uploadingDatas, app.fbitmap);
        startFile = getIntent().getStringExtra("fliePath");
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("视频上传");
        titleIvRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setViews() {
        tvEmptyName = (TextView) findViewById(R.id.act_mv_uploading_tv_empty);
        mListView = (ListView) findViewById(R.id.act_mv_uploading_listview);
        mListView.setAdapter(mvUploadingAdapter);

        // With no tasks, the empty-state text replaces the list.
        if (uploadingDatas == null || uploadingDatas.size() == 0) {
            tvEmptyName.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        // 注册上传完成Receiver
        IntentFilter filter = new IntentFilter();
        // All four upload events share one receiver, which tells them apart by action string.
        filter.addAction("com.ixvivel.bsxwUPLOAD_VIDEO_PROGRESS");
        filter.addAction("com.ixvivel.bsxwUPLOAD_VIDEO_SUCCESS");
        filter.addAction("com.ixvivel.bsxwUPLOAD_VIDEO_ERR");
        filter.addAction("com.ixvivel.bsxwUPLOAD_VIDEO_STATUS_UPDATE_SUCCESS");
        registerReceiver(mReceiver, filter);
        // 若Mv界面上传时传递的文件路径不为空，则开启上传服务
        if (!TextUtils.isEmpty(startFile)) {
            // Off Wi-Fi, the user must confirm upload over mobile data. Only the OK button starts
            // the upload, and cancel leaves the task untouched.
            if (!NetworkUtil.isWifiConnected(app)) {
                DialogUtil.showDialog(this, "你确定要使用流量上传吗？", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.dialog_prompt_btn_ok) {
                            UploadManagerBean uploadManagerBean = UploadDBHelper.getInstance(getApplicationContext()).selectUploadTaskForPath(app.userInfo.getUid(), startFile);
                            // A task whose status is 0x04 is left alone; any other status is
                            // started, marked 1 and saved.
                            if (uploadManagerBean.getUploadStatus() != 0x04) {
                                Intent i = new Intent(getApplicationContext(), UpLoadVideoService.class);
                                i.setAction("action_start");
                                i.putExtra("UploadManagerBean", uploadManagerBean);
                                startService(i);
                                // The new status is written to the database before the list is
                                // reloaded, so the reloaded rows include it.
                                uploadManagerBean.setUploadStatus(1);
                                UploadDBHelper.getInstance(getApplicationContext()).updateUploadTask(uploadManagerBean);
                                // Reloading and passing the new list to setDatas refreshes every
                                // row at once.
                                uploadingDatas = UploadDBHelper.getInstance(getApplicationContext()).selectAllUploadingData(app.userInfo.getUid(), 4);
                                mvUploadingAdapter.setDatas(uploadingDatas);
                            }
                        }
                    }
                });
            } else {
                // This branch repeats the dialog's OK path without asking, for the Wi-Fi case.
                UploadManagerBean uploadManagerBean = UploadDBHelper.getInstance(getApplicationContext()).selectUploadTaskForPath(app.userInfo.getUid(), startFile);
                // Same status check as in the dialog's OK path.
                if (uploadManagerBean.getUploadStatus() != 0x04) {
                    Intent i = new Intent(getApplicationContext(), UpLoadVideoService.class);
                    i.setAction("action_start");
                    i.putExtra("UploadManagerBean", uploadManagerBean);
                    startService(i);
                    uploadManagerBean.setUploadStatus(1);
                    UploadDBHelper.getInstance(getApplicationContext()).updateUploadTask(uploadManagerBean);
                    uploadingDatas = UploadDBHelper.getInstance(getApplicationContext()).selectAllUploadingData(app.userInfo.getUid(), 4);
                    mvUploadingAdapter.setDatas(uploadingDatas);
                }
            }
        }
    }

    /**
     * 上传监听
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ixvivel.bsxwUPLOAD_VIDEO_PROGRESS".equals(intent.getAction())) {
                // A missing percent extra counts as 0.
                int percent = intent.getIntExtra("percent", 0);
                String path = intent.getStringExtra("path");
                ZLog.e("upload", path + "percent==" + percent);
                if (mvUploadingAdapter != null) {
                    // Progress changes only the adapter's row for that path; the task list itself
                    // is not reloaded.
                    mvUploadingAdapter.update(path, percent);
                }
            } else if ("com.ixvivel.bsxwUPLOAD_VIDEO_SUCCESS".equals(intent.getAction())) {
                String path = intent.getStringExtra("path");
                // The finished task is re-read from the database by path so the row shows its
                // stored state rather than the broadcast's.
                UploadManagerBean uploadManagerBean = UploadDBHelper.getInstance(getApplicationContext()).selectUploadTaskForPath(app.userInfo.getUid(), path);
                if (uploadManagerBean != null) {
                    // Removing and re-adding at the same index keeps list order; only the first
                    // task with a matching id is replaced, and if none matches, the list is
                    // unchanged.
                    for (int i = 0; i < uploadingDatas.size(); i++) {
                        if (uploadManagerBean.getId().equals(uploadingDatas.get(i).getId())) {
                            uploadingDatas.remove(i);
                            uploadingDatas.add(i, uploadManagerBean);
                            break;
                        }
                    }
                }
                mvUploadingAdapter.notifyDataSetChanged();
            } else if ("com.ixvivel.bsxwUPLOAD_VIDEO_ERR".equals(intent.getAction())) {
                // On error the whole list is reloaded rather than patching a single row.
                uploadingDatas = UploadDBHelper.getInstance(getApplicationContext()).selectAllUploadingData(app.userInfo.getUid(), 4);
                mvUploadingAdapter.setDatas(uploadingDatas);
            } else if ("com.ixvivel.bsxwUPLOAD_VIDEO_STATUS_UPDATE_SUCCESS".equals(intent.getAction())) {
                String path = intent.getStringExtra("path");
                UploadManagerBean uploadManagerBean = UploadDBHelper.getInstance(getApplicationContext()).selectUploadTaskForPath(app.userInfo.getUid(), path);
                if (uploadManagerBean != null) {
                    for (int i = 0; i < uploadingDatas.size(); i++) {
                        if (uploadManagerBean.getId().equals(uploadingDatas.get(i).getId())) {
                            uploadingDatas.remove(i);
                            uploadingDatas.add(i, uploadManagerBean);
                            break;
                        }
                    }
                }
                mvUploadingAdapter.notifyDataSetChanged();
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setViews.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }
}
