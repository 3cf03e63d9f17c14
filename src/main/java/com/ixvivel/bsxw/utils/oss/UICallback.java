package com.ixvivel.bsxw.utils.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Completion callback whose work runs on the dispatcher's thread (the UI thread): the Runnables
 * added for success or for failure are posted, once, when the request succeeds or fails.
 * Subclasses may add Runnables in onSuccess/onFailure before calling super.
 */
public class UICallback<Request extends OSSRequest, Result extends OSSResult> implements OSSCompletedCallback<Request, Result> {
    private final UIDispatcher uiDispatcher;
    private final List<Runnable> onSuccessCallbacks = new ArrayList<Runnable>();
    private final List<Runnable> onFailCallbacks = new ArrayList<Runnable>();

    public UICallback(UIDispatcher uiDispatcher) {
        this.uiDispatcher = uiDispatcher;
    }

    /**
     * Runs the Runnable on success and on failure.
     */
    public UICallback<Request, Result> addCallback(Runnable callback) {
        // The same Runnable goes into both lists; it runs once per outcome that fires.
        return addCallback(callback, callback);
    }

    /**
     * Runs onSuccess on success and onFail on failure; either may be null.
     */
    public UICallback<Request, Result> addCallback(Runnable onSuccess, Runnable onFail) {
        // Locked because Runnables may be added on the UI thread while dispatch runs on the upload
        // thread.
        synchronized (this) {
            if (onSuccess != null) {
                onSuccessCallbacks.add(onSuccess);
            }
            if (onFail != null) {
                onFailCallbacks.add(onFail);
            }
        }
        return this;
    }

    @Override
    public void onSuccess(Request request, Result result) {
        // request and result are not passed on; the Runnables must get what they need some other
        // way.
        dispatch(onSuccessCallbacks);
    }

    @Override
    public void onFailure(Request request, ClientException clientException, ServiceException serviceException) {
        dispatch(onFailCallbacks);
    }

    private void dispatch(List<Runnable> callbacks) {
        final List<Runnable> queued;
        synchronized (this) {
            // Copy and clear under the lock, so each Runnable runs at most once. Runnables added
            // later wait for the next outcome. Only this list is emptied; the other keeps its
            // Runnables.
            queued = new ArrayList<Runnable>(callbacks);
            callbacks.clear();
        }
        // With nothing queued, no message is sent.
        if (queued.isEmpty()) {
            return;
        }
        // One message runs them all on the dispatcher's thread, in the order they were added.
        uiDispatcher.sendMessage(uiDispatcher.obtainMessage(UIDispatcher.UI_MESSAGE, new Runnable() {
            @Override
            public void run() {
                for (Runnable runnable : queued) {
                    runnable.run();
                }
            }
        }));
    }
}
