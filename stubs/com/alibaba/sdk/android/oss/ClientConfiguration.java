// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.ClientConfiguration): timeouts, concurrency and retries of the OSS stand-in client.
package com.alibaba.sdk.android.oss;

public class ClientConfiguration {

    private int connectionTimeout = 15 * 1000;
    private int socketTimeout = 15 * 1000;
    private int maxConcurrentRequest = 5;
    private int maxErrorRetry = 2;

    /** Connect timeout in ms. */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    /** Read timeout in ms. */
    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    /** How many asynchronous requests run at once. */
    public void setMaxConcurrentRequest(int maxConcurrentRequest) {
        this.maxConcurrentRequest = maxConcurrentRequest;
    }

    /** How many times a request that failed on I/O is tried again. */
    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }

    int getConnectionTimeout() {
        return connectionTimeout;
    }

    int getSocketTimeout() {
        return socketTimeout;
    }

    int getMaxConcurrentRequest() {
        return maxConcurrentRequest;
    }

    int getMaxErrorRetry() {
        return maxErrorRetry;
    }
}
