/*
 * Mutable record of one upload with no logic: the getters and setters read and write the fields as
 * given, and none of them checks a value.
 */
package com.ixvivel.bsxw.bean.record;

import java.io.Serializable;

/**
 * One video upload: a row of the upload table and the extra handed to UpLoadVideoService, hence
 * Serializable. uploadStatus: 0 saved, 1 uploading, 2 paused, 3 failed, 4 done.
 */
public class UploadManagerBean implements Serializable {
    /**
     * An explicit id keeps the serialized form stable when members are added, as standard Java
     * serialization allows.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String uid;
    private String imgUrl;
    private String title;
    /**
     * flieName and fliePath keep this spelling in their accessors (getFlieName, getFliePath).
     */
    private String flieName;
    private String fliePath;
    /**
     * percent and uploadStatus are stored unchecked: nothing keeps percent in 0..100 or the status
     * among the codes 0 to 4.
     */
    private int percent;
    private int uploadStatus;
    /**
     * detailsUrl stays null until its setter fills it.
     */
    private String detailsUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFlieName() {
        return flieName;
    }

    public void setFlieName(String flieName) {
        this.flieName = flieName;
    }

    public String getFliePath() {
        return fliePath;
    }

    public void setFliePath(String fliePath) {
        this.fliePath = fliePath;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public void setDetailsUrl(String detailsUrl) {
        this.detailsUrl = detailsUrl;
    }
}
