package com.ixvivel.bsxw.bean;

/**
 * One tab of the main screen: its name, and its link ("msg" the message tab, "discovery" the video tab,
 * any other link a web page).
 */
public class Navigator {
    private String name;
    /**
     * MainActivity compares it with equals, so case matters.
     */
    private String link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
