// Stand-in for the Yixia VCamera SDK (com.yixia.weibo.sdk.VCamera): holds the directory recordings are cached in; the application sets it at start-up.
package com.yixia.weibo.sdk;

public class VCamera {

    private static String videoCachePath;

    /** Sets the recording cache directory; the path handed back always ends with "/". */
    public static void setVideoCachePath(String path) {
        if (path != null && !path.endsWith("/")) {
            path = path + "/";
        }
        videoCachePath = path;
    }

    public static String getVideoCachePath() {
        return videoCachePath;
    }
}
