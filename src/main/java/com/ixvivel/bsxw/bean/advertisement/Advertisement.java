/*
 * Plain holder filled from the advert reply with no logic; the player reads its values, choosing
 * between the image and video fields by showType.
 */
package com.ixvivel.bsxw.bean.advertisement;

/**
 * The pre-roll advert of a video (getAdInfo): showType "img" or "video", shown for showDuration seconds.
 */
public class Advertisement {
    private String id;
    /**
     * Only "img" and "video" are described; nothing here checks the value, so the player must
     * handle anything else.
     */
    private String showType;
    /**
     * A String, so it must be turned into a number of seconds before use, and text that is not a
     * number will not convert.
     */
    private String showDuration;
    private String imgUrl;
    private String imgRes1x1;
    private String imgRes4x5;
    /**
     * Read when showType is "video"; imgUrl and the two image variants when it is "img".
     */
    private String videoUrl;
    private String linkUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getShowDuration() {
        return showDuration;
    }

    public void setShowDuration(String showDuration) {
        this.showDuration = showDuration;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgRes1x1() {
        return imgRes1x1;
    }

    public void setImgRes1x1(String imgRes1x1) {
        this.imgRes1x1 = imgRes1x1;
    }

    public String getImgRes4x5() {
        return imgRes4x5;
    }

    public void setImgRes4x5(String imgRes4x5) {
        this.imgRes4x5 = imgRes4x5;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
