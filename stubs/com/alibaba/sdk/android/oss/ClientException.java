// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.ClientException): a request that failed on the client side (I/O, an unreadable answer, cancelled).
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
