package com.ixvivel.bsxw.bean.record;

/**
 * One filter of the preview screen: its name, its GL filter config (empty for the original), its icon and
 * the ffmpeg -vf expression that applies it to the file.
 */
public class VideoFilter {
    private String filterName;
    /**
     * filter and cmd must give the same effect: the preview shows the first, and the file gets the
     * second.
     */
    private String filter;
    /**
     * A drawable resource id, not an index into the filter arrays.
     */
    private int iconId;
    private String cmd;

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
