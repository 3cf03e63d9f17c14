/*
 * Handles taps on voice-message views in a list, where each tapped view carries a VoiceClickTag
 * with the local path, the download url and that item's own icon and progress bar. A tap first
 * stops any current playback. It then either plays the local file through the shared
 * RecorderPlayer or, when the file is missing and storage allows, hands the url to a
 * FileDownLoadQueue built with this handler. That queue calls onClickAction on the same view again
 * once it drains. The listener gets the playing item id on each start, and null on each stop.
 */
package com.ixvivel.libs.voice;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.tools.ZLog;

import java.io.File;

/**
 * 作用：这个类为特定的播放View服务，不能放于recorderPlayer中，recorderPlayer是一个公共播放控制类，必须不能知道特定的播放View
 * 这边播放的用法是：ViewHolder -> 将播放View的中的所有控件放在一个model中 -> model放在Tag中
 * ->在listView的OnItemClick中 -> onClickAction()
 */
public class AdapterPlayViewHandle{
    /**
     * Last view passed to onClickAction; tapping it again while it plays only stops playback.
     */
    View before = null;
    RecorderPlayer recorderPlayer = null;
    Context context = null;
    FileDownLoadQueue queue = null;
    int playRecoredImageViewId = 0;//播放语音的View的id
    int playRecordImageViewAnimResId = 0;//AnimationDrawable资源
    int playRecordImageViewBgResId = 0;//没有播放语音时，背景资源
    private ImageView ivVoicePlay;
    private ProgressBar pbVoicePlaying;
    private OnVoicePlayingChangedListener listener;

    public AdapterPlayViewHandle(Context context, RecorderPlayer recorderPlayer, OnVoicePlayingChangedListener listener) {//初始化
        this.recorderPlayer = recorderPlayer;
        this.context = context;
        this.listener = listener;
        this.queue = new FileDownLoadQueue(this);
    }

    public void onClickAction(View view) {
        if (recorderPlayer.isPlaying()) {//正在播放时先停止，点击的是同一个View则只停止不再播放
            stopAnimation();
            recorderPlayer.stopMediaPlayer();
            if (view == before) {
                return;
            }
        }
        before = view;
        //使用recorderPlayer.isPlaying()来判断是否，而不是用这个标志位来判断
        VoiceClickTag tag = (VoiceClickTag) view.getTag();
        String filePath = tag.voicePath;
        String url = tag.url;
        ZLog.i("filePath = "+filePath);
        File file = new File(filePath);
        if (!file.exists()) {//如果文件不存在
            // Codes from FileTool: 1 means storage is mounted with at least 10 MiB free, -3 not
            // mounted, -4 too little space; only 1 queues a download.
            int resultCode = FileTool.checkAvailableSpaceOnDisk();
            if (resultCode == 1) {
                // The queue calls onClickAction on this view when it empties, and that call then
                // finds the file and plays it.
                queue.setOnClickView(view);
                queue.addToDownloadQueue(url, filePath, tag.downloadFinishListener);

            } else if (resultCode == -3) {//SD卡不存在
                ToastUtil.showToastShort(context, "内存卡不可用");
            } else if (resultCode == -4) {
                ToastUtil.showToastShort(context, "内存卡剩余空间不足");
            }

        } else {
            // Reported before playback starts, so the listener gets the id even if both start
            // attempts fail.
            listener.onVoicePlayingChanged(tag.itemid);
            // A failed start is tried once more; only a successful start swaps the icon for the
            // progress bar and keeps both views for stopAnimation.
            if (!recorderPlayer.startPlayer(filePath)) {
                if(recorderPlayer.startPlayer(filePath)){
                    ivVoicePlay = tag.ivVoicePlay;
                    pbVoicePlaying = tag.pbVoicePlaying;
                    ivVoicePlay.setVisibility(View.GONE);
                    pbVoicePlaying.setVisibility(View.VISIBLE);
                }
            } else {
                ivVoicePlay = tag.ivVoicePlay;
                pbVoicePlaying = tag.pbVoicePlaying;
                ivVoicePlay.setVisibility(View.GONE);
                pbVoicePlaying.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Before any successful start both views are null, so only the listener is called.
     */
    public void stopAnimation() {
        listener.onVoicePlayingChanged(null);
        if(ivVoicePlay != null && pbVoicePlaying != null){
            ivVoicePlay.setVisibility(View.VISIBLE);
            pbVoicePlaying.setVisibility(View.GONE);
        }
    }

    public void stopPlaying() {
        stopAnimation();
        if (recorderPlayer.isPlaying()) {
            recorderPlayer.stopMediaPlayer();
        }
    }

    /**
     * Does nothing until a view has been tapped; otherwise finds playRecoredImageViewId inside
     * that view and sets playRecordImageViewBgResId as its background.
     */
    public void resetPlayViewBackGround() {
        if (before != null) {
            before.findViewById(playRecoredImageViewId).setBackgroundResource(playRecordImageViewBgResId);
        }
    }


    /**
     * Maps a recording length to a width in ems: 0 to 2 give 2, 3 to 10 give the same number, and
     * anything else, including negatives, gives 11; for example 7 gives 7 and 30 gives 11.
     */
    public void setBlankWidth(TextView tv, int recoderTime) {
        switch (recoderTime) {
            case 1:
            case 2:
            case 0:
                tv.setEms(2);
                break;
            case 3:
                tv.setEms(3);
                break;
            case 4:
                tv.setEms(4);
                break;
            case 5:
                tv.setEms(5);
                break;
            case 6:
                tv.setEms(6);
                break;
            case 7:
                tv.setEms(7);
                break;
            case 8:
                tv.setEms(8);
                break;
            case 9:
                tv.setEms(9);
                break;
            case 10:
                tv.setEms(10);
                break;

            default:
                tv.setEms(11);
                break;
        }
    }
}
