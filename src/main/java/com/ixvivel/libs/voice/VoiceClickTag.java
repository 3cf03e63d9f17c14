/*
 * Holds the data behind one voice item's click: local path, item id, play views, remote url and
 * download callback.
 */
package com.ixvivel.libs.voice;

import android.widget.ImageView;
import android.widget.ProgressBar;

public class VoiceClickTag {
    public String voicePath;
    public String itemid;
    public ImageView ivVoicePlay;
    public ProgressBar pbVoicePlaying;
    public String url;
    public FileDownLoadQueue.OnMediaDownloadFinishListener downloadFinishListener;
}
