/*
 * Mutable holder for one row of a video list: every field starts at its Java default (null, or 0
 * for video_duration) and changes only through its setter, with no checks or derived values. The
 * accessors keep the underscore names of the fields, as in getClass_id and getVideo_url.
 */
package com.ixvivel.bsxw.bean.index;

/**
 * One video of a list (getIndexVideoUrl, getVideoSearch); type "ad" marks an advert row.
 */
public class Video {
    private String id;
    private String title;
    private String class_id;
    private String type;
    /**
     * video_url and web_url are kept apart; nothing here fills one from the other.
     */
    private String video_url;
    private String video_cover;
    private String web_url;
    /**
     * The only numeric field; its unit is not fixed here, so callers must agree on it.
     */
    private int video_duration;
    private String tag;
    private String resolution;
    /**
     * Read and share counts are held as text, not numbers; parse them before adding or comparing,
     * since "9" sorts after "10" as a string.
     */
    private String read_num;
    private String share_num;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo_cover() {
        return video_cover;
    }

    public void setVideo_cover(String video_cover) {
        this.video_cover = video_cover;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public int getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(int video_duration) {
        this.video_duration = video_duration;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getRead_num() {
        return read_num;
    }

    public void setRead_num(String read_num) {
        this.read_num = read_num;
    }

    public String getShare_num() {
        return share_num;
    }

    public void setShare_num(String share_num) {
        this.share_num = share_num;
    }
}
