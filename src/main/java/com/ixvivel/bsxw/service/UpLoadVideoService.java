/*
 * Runs video uploads to Alibaba Cloud OSS in a background service, driven by start and pause
 * intents that carry an UploadManagerBean. Intents that arrive before an STS token is held are
 * queued in delayIntents while the token is fetched from the server. The token reply builds the
 * OSS client and replays the queue through Upload. Each running multipart upload sits in taskMap
 * under its local file path. Its progress, success and failure callbacks update the upload
 * database, broadcast to the app and refresh the shared status text. After a successful upload the
 * object key is sent to the server, and the server's reply stores the video's details URL.
 */
package com.ixvivel.bsxw.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.bean.record.STSToken;
import com.ixvivel.bsxw.bean.record.UploadManagerBean;
import com.ixvivel.bsxw.utils.oss.OssService;
import com.ixvivel.bsxw.utils.oss.PauseableUploadRequest;
import com.ixvivel.bsxw.utils.oss.PauseableUploadResult;
import com.ixvivel.bsxw.utils.oss.PauseableUploadTask;
import com.ixvivel.bsxw.utils.oss.UICallback;
import com.ixvivel.bsxw.utils.oss.UIDispatcher;
import com.ixvivel.bsxw.utils.oss.UIProgressCallback;
import com.ixvivel.bsxw.utils.oss.db.UploadDBHelper;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.okhttputils.bean.JsonBase;
import com.ixvivel.okhttputils.callback.CallBackListener;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.request.BaseRequest;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 上传视频后台服务
 */
public class UpLoadVideoService extends Service implements CallBackListener {
    public final static String ACTION_INIT = "action_init";
    public final static String ACTION_START = "action_start";
    public final static String ACTION_PAUSE = "action_pause";
    /**
     * Running uploads keyed by local file path. A key here blocks a second start for the same
     * file, and the insertion order is the order in which onDestroy pauses them.
     */
    Map<String, PauseableUploadTask> taskMap = new LinkedHashMap<>();
    /**
     * Time in milliseconds of the last progress broadcast, shared by all uploads.
     */
    private long refreshTime;
    private OssService ossService;
    private STSToken mSTSToken;
    private OSS oss;
    private UIDispatcher UIDispatcher;
    private BSXWApplication app;
    /**
     * Intents received while no OSS client exists, kept in arrival order until a token reply
     * replays them or failDelayedStarts settles them.
     */
    private List<Intent> delayIntents = new ArrayList<>();
    /**
     * Id and object key of the video whose saved URL is being reported. Each request4MVStatus
     * listener resets these before it delegates, so retries and the reply lookup use the matching
     * video.
     */
    private String video_id;
    /**
     * Retries of the URL-saving call, counted across all videos for the life of the service. The
     * check errNum <= 5 lets values 0 through 5 pass, so at most six retries run.
     */
    private int errNum;
    private String video_path;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UIDispatcher = new UIDispatcher(Looper.getMainLooper());
        app = (BSXWApplication) getApplication();
    }

    /**
     * Asks the server for STS credentials. Request code 1 routes the reply to the which == 1
     * branches of onSuccess and handleNetErr.
     */
    private void sendRequest4OSSToken() {
        RequestParams params = new RequestParams();
        params = OkHttpUtils.customSignRequestParamsBSXW(params);
        OkHttpUtils.postCustomFixedParams(getString(R.string.server_url) + "/api/ucenter/upvideo_sts", params, 1, this);
    }

    /**
     * Builds the OSS client from the current mSTSToken, so it must run only after the token is
     * parsed. The client is set to one concurrent request and two retries per request.
     */
    public void initOSS() {
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(mSTSToken.getAccessKeyId(), mSTSToken.getAccessKeySecret(), mSTSToken.getSecurityToken());
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(1);
        conf.setMaxErrorRetry(2);
        // The token supplies the endpoint host, the bucket and the server callback URL, so every
        // upload after this uses them.
        oss = new OSSClient(getApplicationContext(), mSTSToken.getHost(), credentialProvider, conf);
        ossService = new OssService(oss, mSTSToken.getBucket());
        ossService.setCallbackAddress(mSTSToken.getCallback_url());
        // Replays the queued intents in arrival order. Clearing after the loop keeps a later token
        // reply from replaying them again.
        for (Intent intent : delayIntents) {
            Upload(intent);
        }
        delayIntents.clear();
    }

    /**
     * Handles one start or pause intent. Any other action only refreshes the status text.
     */
    private void Upload(Intent intent) {
        if (ACTION_START.equals(intent.getAction())) {
            Log.e("upload","开始 start");
            UploadManagerBean bean = (UploadManagerBean) intent.getSerializableExtra("UploadManagerBean");
            // A path already in taskMap is skipped, so a repeated start for the same file does not
            // open a second upload.
            if (taskMap.containsKey(bean.getFliePath()) || ossService == null) {
                return;
            }
            // The object key is the token's directory plus the file name, so dir "v/" and name
            // "a.mp4" give "v/a.mp4". The same key is later sent to the server as video_url.
            PauseableUploadTask task = ossService.asyncMultiPartUpload(mSTSToken.getDir() + bean.getFlieName(), bean.getFliePath(), getMultiPartCallback().addCallback(new Runnable() {
                @Override
                public void run() {
                }
            }), new ProgressCallbackFactory<PauseableUploadRequest>().get());
            taskMap.put(bean.getFliePath(), task);
            // The bean is written as the sender built it, so its status is whatever the caller
            // set.
            UploadDBHelper.getInstance(getApplicationContext()).updateUploadTask(bean);
            Log.e("upload","开始 :"+bean.getId());
        } else if (ACTION_PAUSE.equals(intent.getAction())) {
            UploadManagerBean bean = (UploadManagerBean) intent.getSerializableExtra("UploadManagerBean");
            PauseableUploadTask task = taskMap.get(bean.getFliePath());
            if (task != null) {
                task.pause();
                taskMap.remove(bean.getFliePath());
                Log.e("upload","停止"+bean.getId());
            }
            // The database is updated even when no task was running, for example for a pause that
            // was queued before the client existed.
            UploadDBHelper.getInstance(getApplicationContext()).updateUploadTask(bean);
        }
        updateVideoUploadStatusText();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Without an OSS client, every intent is queued and each one sends its own token request.
        // The first reply that builds the client replays the whole queue.
        if (ossService == null || mSTSToken == null) {
            this.delayIntents.add(intent);
            sendRequest4OSSToken();
        } else {
            Upload(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a fresh callback for each upload, bound through UIDispatcher to the main looper. The
     * success and failure work is handed to it through addCallback.
     */
    public UICallback<PauseableUploadRequest, PauseableUploadResult> getMultiPartCallback() {
        return new UICallback<PauseableUploadRequest, PauseableUploadResult>(UIDispatcher) {
            @Override
            public void onSuccess(final PauseableUploadRequest request, PauseableUploadResult result) {
                ZLog.d("PutObject", "UploadSuccess");
                ZLog.d("ETag", result.getETag());
                ZLog.d("RequestId", result.getRequestId());
                // The local path, not the object key, ties this callback back to its database row
                // and its taskMap entry.
                final String path = request.getLocalFile();
                addCallback(new Runnable() {
                    @Override
                    public void run() {
                        UploadManagerBean bean = UploadDBHelper.getInstance(getApplicationContext()).selectUploadTaskForPath(app.userInfo.getUid(), path);
                        // Storing these fields lets handleNetErr retry the URL-saving call for
                        // this video.
                        video_id = bean.getId();
                        video_path = mSTSToken.getDir() + bean.getFlieName();
                        request4MVStatus(bean.getId(), video_path);
                        // Status 4 is counted by none of the branches in
                        // updateVideoUploadStatusText, so a finished video drops out of the
                        // summary.
                        bean.setUploadStatus(4);
                        bean.setPercent(100);
                        UploadDBHelper.getInstance(getApplicationContext()).updateUploadTask(bean);
                        Intent intent = new Intent("com.ixvivel.bsxwUPLOAD_VIDEO_SUCCESS");
                        intent.putExtra("path", bean.getFliePath());
                        sendBroadcast(intent);
                        taskMap.remove(bean.getFliePath());
                        updateVideoUploadStatusText();
                    }
                }, null);
                super.onSuccess(request, result);
            }

            @Override
            public void onFailure(final PauseableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // A client error is reported as a missing file when the local file is gone, and as
                // a network error otherwise. A service error code replaces either message, and if
                // both exceptions are null the message stays empty.
                String info = "";
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                    File file = new File(request.getLocalFile());
                    if (!file.exists()) {
                        info = "视频文件丢失";
                    } else {
                        info = "本地网络异常";
                    }
                }
                if (serviceException != null) {
                    info = serviceException.getErrorCode();
                }
                final String outputinfo = new String(info);
                // on the UI thread, like the success: an upload that fails at once must not be written over by the start that made it
                addCallback(null, new Runnable() {
                    @Override
                    public void run() {
                        UploadManagerBean bean = UploadDBHelper.getInstance(getApplicationContext()).selectUploadTaskForPath(app.userInfo.getUid(), request.getLocalFile());
                        // Status 3 is the value updateVideoUploadStatusText counts as failed. This
                        // error broadcast carries no path.
                        bean.setUploadStatus(3);
                        UploadDBHelper.getInstance(getApplicationContext()).updateUploadTask(bean);
                        Intent intent = new Intent("com.ixvivel.bsxwUPLOAD_VIDEO_ERR");
                        sendBroadcast(intent);
                        PauseableUploadTask task = taskMap.get(bean.getFliePath());
                        taskMap.remove(bean.getFliePath());
                        if (task != null) {
                            task.pause();
                        }
                        // Dropping the client sends the next start intent through the token path
                        // in onStartCommand, so a retry runs on fresh STS credentials.
                        ossService = null;
                        updateVideoUploadStatusText();
                        ToastUtil.showToastLong(UpLoadVideoService.this, "上传失败：" + outputinfo);
                        ZLog.e("upload", "上传异常" + outputinfo);
                    }
                });
                super.onFailure(request, clientExcepion, serviceException);

            }
        };
    }

    /**
     * 进度回调实现类
     */
    private class ProgressCallbackFactory<T> {
        public UIProgressCallback<T> get() {
            return new UIProgressCallback<T>(UIDispatcher) {
                @Override
                public void onProgress(T request, long currentSize, long totalSize) {
                    // The percent is computed in long arithmetic before the int cast. For example,
                    // 3,500,000 of 10,000,000 bytes gives 350,000,000 / 10,000,000 = 35. A
                    // totalSize of 0 throws ArithmeticException.
                    int percent = (int) (currentSize * 100 / totalSize);
                    // The cast holds because the factory is only instantiated with
                    // PauseableUploadRequest.
                    final String path = ((PauseableUploadRequest) request).getLocalFile();
                    addCallback(new Runnable() {
                        @Override
                        public void run() {
                            // Broadcasts at most once per second. Because refreshTime is shared,
                            // one of two concurrent uploads may miss a tick.
                            if ((System.currentTimeMillis() - refreshTime) > 1000) {
                                refreshTime = System.currentTimeMillis();
                                Intent intent = new Intent("com.ixvivel.bsxwUPLOAD_VIDEO_PROGRESS");
                                intent.putExtra("path", path);
                                intent.putExtra("percent", percent);
                                sendBroadcast(intent);
                                ZLog.d(path + "进度: " + String.valueOf(percent) + "%");
                            }
                        }
                    });
                    super.onProgress(request, currentSize, totalSize);
                }
            };
        }
    }

    /**
     * 更新上传进度
     */
    private void updateVideoUploadStatusText() {
        // The counts come from the database, not from taskMap. The text shows a single bucket,
        // chosen in this order: uploading, then waiting, then failed. For example, 0 uploading, 2
        // paused and 1 failed gives the waiting message for 2. This local errNum hides the
        // retry-counter field.
        int uploadNum = 0;//上传中数目
        int pauseNum = 0;//暂停数目
        int errNum = 0;//出错数目
        List<UploadManagerBean> data = UploadDBHelper.getInstance(getApplicationContext()).selectAllUploadTasks(app.userInfo.getUid());
        if (data != null && data.size() > 0) {
            for (UploadManagerBean bean : data) {
                if (bean.getUploadStatus() == 2) pauseNum++;
                else if (bean.getUploadStatus() == 3) errNum++;
                else if (bean.getUploadStatus() == 1) uploadNum++;
            }
        } else {
            app.videoUploadStatusText = null;
        }
        if (uploadNum > 0) {
            app.videoUploadStatusText = "有" + String.valueOf(uploadNum) + "个视频正在上传...";
        } else if (pauseNum > 0) {
            app.videoUploadStatusText = "有" + String.valueOf(pauseNum) + "个视频等待上传...";
        } else if (errNum > 0) {
            app.videoUploadStatusText = "有" + String.valueOf(errNum) + "个视频上传失败...";
        } else {
            app.videoUploadStatusText = null;
        }
        // This broadcast is sent even when the text is unchanged.
        sendBroadcast(new Intent("com.ixvivel.bsxwupload_video_status_changed"));
    }

    /**
     * Reports an uploaded video's id and object key to the server with request code 0. The
     * wrapping listener forwards every event to this service's own handlers.
     */
    private void request4MVStatus(final String vId, final String video_url) {
        RequestParams params = new RequestParams();
        params.put("id", vId);
        params.put("video_url", video_url);
        params = OkHttpUtils.customSignRequestParamsBSXW(params);
        OkHttpUtils.postCustomFixedParams(getString(R.string.server_url) + "/api/ucenter/video_save_url", params, 0, new CallBackListener() {
            @Override
            public boolean disableListener() {
                return UpLoadVideoService.this.disableListener();
            }

            @Override
            public void onBefore(BaseRequest request, int which) {
                UpLoadVideoService.this.onBefore(request, which);
            }

            @Override
            public void onAfter(@Nullable String result, Call call, Response response, @Nullable Exception e, int which) {
                UpLoadVideoService.this.onAfter(result, call, response, e, which);
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int which) {
                UpLoadVideoService.this.upProgress(currentSize, totalSize, progress, networkSpeed, which);
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed, int which) {
                UpLoadVideoService.this.downloadProgress(currentSize, totalSize, progress, networkSpeed, which);
            }

            @Override
            public void handleNetErr(Call call, @Nullable Response response, @Nullable Exception e, String errResponse, boolean isRefreshToken, int which) {
                // Restores this call's video before delegating, since another upload's success may
                // have replaced video_id and video_path while this request was in flight.
                video_id = vId;
                video_path = video_url;
                UpLoadVideoService.this.handleNetErr(call, response, e, errResponse, isRefreshToken, which);
            }

            @Override
            public void onSuccess(String result, String nowUrl, boolean isRefreshToken, int which) {
                video_id = vId;
                video_path = video_url;
                UpLoadVideoService.this.onSuccess(result, nowUrl, isRefreshToken, which);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each running upload is paused and its row, found by the same path key, is marked status
        // 2 so it is counted as waiting.
        Iterator<Map.Entry<String, PauseableUploadTask>> iterator = taskMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PauseableUploadTask> entry = iterator.next();
            PauseableUploadTask task = entry.getValue();
            String path = entry.getKey();
            task.pause();
            UploadManagerBean bean = UploadDBHelper.getInstance(getApplicationContext()).selectUploadTaskForPath(app.userInfo.getUid(), path);
            bean.setUploadStatus(2);
            UploadDBHelper.getInstance(getApplicationContext()).updateUploadTask(bean);
        }
        if (receiverFinish != null) {
            // the receiver may not have been registered
            try {
                this.unregisterReceiver(receiverFinish);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Calls stopSelf, which leads to onDestroy pausing any running uploads.
     */
    private BroadcastReceiver receiverFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UpLoadVideoService.this.stopSelf();
        }
    };

    @Override
    public boolean disableListener() {
        return false;
    }

    @Override
    public void onBefore(BaseRequest request, int which) {

    }

    @Override
    public void onAfter(@Nullable String result, Call call, Response response, @Nullable Exception e, int which) {

    }

    @Override
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int which) {

    }

    @Override
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed, int which) {

    }

    @Override
    public void handleNetErr(Call call, @Nullable Response response, @Nullable Exception e, String errResponse, boolean isRefreshToken, int which) {
        // Code 1 is the token request, so its failure settles the queued intents. Any other code
        // is the URL-saving call, which is retried with the last stored video.
        if (which == 1) {
            failDelayedStarts("本地网络异常");
        } else if(errNum<=5){
            errNum++;
            request4MVStatus(video_id, video_path);
        }
    }

    @Override
    public void onSuccess(String result, String nowUrl, boolean isRefreshToken, int which) {
        ZLog.jsonI(result);
        JsonBase jsonBase;
        try {
            // A reply that is not JSON is dropped with no message and no retry.
            jsonBase = JSONObject.parseObject(result, JsonBase.class);
        } catch (JSONException e) {
            return;
        }
        if (which == 0) {//更新上传视频状态
            ZLog.d("upload",jsonBase.getData());
            if (jsonBase.getCode() == 200) {
                ZLog.e("upload", "上传回调成功");
                JSONObject data_obj;
                try {
                    data_obj = JSONObject.parseObject(jsonBase.getData());
                    String detailsUrl = data_obj.getString("link_url");
                    // The row is found by video_id, which the request's listener restored just
                    // before this runs.
                    UploadManagerBean bean = UploadDBHelper.getInstance(app).selectUploadTaskForVideoId(video_id);
                    bean.setDetailsUrl(detailsUrl);
                    UploadDBHelper.getInstance(app).updateUploadTask(bean);
                    Intent intent = new Intent("com.ixvivel.bsxwUPLOAD_VIDEO_STATUS_UPDATE_SUCCESS");
                    intent.putExtra("path", bean.getFliePath());
                    sendBroadcast(intent);
                } catch (JSONException e) {

                }
            } else {
                ToastUtil.showToastShort(app, jsonBase.getMsg());
                ZLog.e("upload", "上传回调未知错误:" + jsonBase.getCode() + jsonBase.getMsg());
            }
        } else if (which == 1) {//获取OSS令牌
            if (jsonBase.getCode() == 200) {
                try {
                    // The raw token JSON is also kept in shared preferences under "oss_ststoken".
                    SPHelper.make(getApplicationContext()).setStringData("oss_ststoken", jsonBase.getData());
                    mSTSToken = JSONObject.parseObject(jsonBase.getData(), STSToken.class);
                    // If parsing or initOSS throws, the exception is swallowed. Any queued intents
                    // not yet replayed stay queued for the next token reply.
                    initOSS();
                } catch (Exception e) {
                }
            } else {
                failDelayedStarts(jsonBase.getMsg());
            }
        }
    }

    /**
     * 获取OSS令牌失败：等待中的暂停照常处理，等待中的上传标记为失败
     */
    private void failDelayedStarts(String info) {
        // Pauses are still passed to Upload, whose pause branch needs no OSS client. Each start
        // gets its own error broadcast and toast, and the status text is refreshed once at the
        // end.
        for (Intent intent : delayIntents) {
            if (ACTION_START.equals(intent.getAction())) {
                UploadManagerBean bean = (UploadManagerBean) intent.getSerializableExtra("UploadManagerBean");
                bean.setUploadStatus(3);
                UploadDBHelper.getInstance(getApplicationContext()).updateUploadTask(bean);
                sendBroadcast(new Intent("com.ixvivel.bsxwUPLOAD_VIDEO_ERR"));
                ToastUtil.showToastLong(this, "上传失败：" + info);
            } else {
                Upload(intent);
            }
        }
        delayIntents.clear();
        updateVideoUploadStatusText();
    }
}
