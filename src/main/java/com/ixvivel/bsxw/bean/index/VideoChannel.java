package com.ixvivel.bsxw.bean.index;

import java.io.Serializable;

/**
 * One channel of the channel grid; passed to VideoListActivity as an extra, hence Serializable.
 */
public class VideoChannel implements Serializable {
    /**
     * Fixed at 1 so an extra written before a field change still reads back. Change it only when
     * old extras must be refused.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String img_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
