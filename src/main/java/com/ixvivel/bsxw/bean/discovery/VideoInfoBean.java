package com.ixvivel.bsxw.bean.discovery;

/**
 * The next video of a channel (first item of getNextVideoDetailUrl's list). The detail screen only
 * keeps it and checks it for null; none of its fields is read yet.
 */
public class VideoInfoBean {
}
