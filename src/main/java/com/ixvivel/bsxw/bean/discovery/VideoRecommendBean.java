/*
 * Plain holder for one recommended video; the player fills its list under the current video from
 * these values.
 */
package com.ixvivel.bsxw.bean.discovery;

/**
 * A recommended video under the player (getVideoRecommend).
 */
public class VideoRecommendBean {
    private String id;
    private String title;
    /**
     * A primitive, so it reads 0 when the reply leaves it out.
     */
    private int video_duration;
    private String video_cover;
    /**
     * Where a tap on the recommendation leads; it may be null when the reply has no link.
     */
    private String link_url;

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

    public int getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(int video_duration) {
        this.video_duration = video_duration;
    }

    public String getVideo_cover() {
        return video_cover;
    }

    public void setVideo_cover(String video_cover) {
        this.video_cover = video_cover;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }
}
