// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.ServiceException): the storage service refused the request (an error status with {"code","message"}).
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {

    private final String errorCode;

    public ServiceException(int statusCode, String errorCode, String message) {
        super("[" + statusCode + "] " + errorCode + ": " + message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
