/*
 * Holds one item of the voice download queue: the URL to fetch and the local path to save it to,
 * as plain fields with no checks.
 */
package com.ixvivel.libs.voice;

/**
 * 语音下载队列中的一项：下载地址和保存路径
 */
public class VoiceDownLoadBean {

    private String url;
    private String recorderFilePath;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRecorderFilePath() {
        return recorderFilePath;
    }

    public void setRecorderFilePath(String recorderFilePath) {
        this.recorderFilePath = recorderFilePath;
    }
}
