// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.internal.OSSAsyncTask): a running asynchronous call; cancelling aborts its request, which then answers onFailure with a ClientException.
package com.alibaba.sdk.android.oss.internal;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.OSSResult;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class OSSAsyncTask<T extends OSSResult> {

    private volatile Future<T> future;
    private volatile boolean canceled;
    private volatile HttpURLConnection connection;

    public void setFuture(Future<T> future) {
        this.future = future;
    }

    /** Stops the call: the request in flight is dropped and none is sent after it. */
    public void cancel() {
        canceled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isCompleted() {
        return future != null && future.isDone();
    }

    /** Blocks until the call has answered. */
    public void waitUntilFinished() {
        try {
            getResult();
        } catch (ClientException e) {
            // answered
        } catch (ServiceException e) {
            // answered
        }
    }

    /** Blocks until the call has answered and hands its result over or throws its failure. */
    public T getResult() throws ClientException, ServiceException {
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ClientException("interrupted while waiting", e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof ClientException) {
                throw (ClientException) cause;
            }
            if (cause instanceof ServiceException) {
                throw (ServiceException) cause;
            }
            throw new ClientException(String.valueOf(cause), cause);
        }
    }

    /** The connection now in flight, so that cancel can drop it. */
    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }
}
