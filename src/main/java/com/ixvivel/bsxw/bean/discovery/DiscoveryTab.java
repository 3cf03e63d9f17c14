package com.ixvivel.bsxw.bean.discovery;

/**
 * One page of the video tab's strip: type "list" or "order" is a video list (ext is its cid or order),
 * any other type a channel grid.
 */
public class DiscoveryTab {
    private String name;
    private String type;
    /**
     * Its meaning depends on type: the cid for "list", the order for "order".
     */
    private String ext;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
