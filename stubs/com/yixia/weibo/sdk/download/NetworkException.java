// Stand-in for the Yixia VCamera SDK (com.yixia.weibo.sdk.download.NetworkException): tells a network failure (worth retrying) from other failures.
package com.yixia.weibo.sdk.download;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NetworkException extends IOException {

    public NetworkException(String message) {
        super(message);
    }

    /** Timeouts, refused or reset connections and unknown hosts. */
    public static boolean isNetworkException(Exception e) {
        return e instanceof NetworkException || e instanceof SocketTimeoutException || e instanceof SocketException
                || e instanceof UnknownHostException;
    }
}
