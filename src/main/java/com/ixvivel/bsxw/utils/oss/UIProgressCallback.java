package com.ixvivel.bsxw.utils.oss;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress callback whose work runs on the dispatcher's thread (the UI thread): the Runnables added
 * since the last report are posted, once, at each progress report. Subclasses add Runnables in
 * onProgress before calling super.
 */
public class UIProgressCallback<T> implements OSSProgressCallback<T> {
    /**
     * Written only from the constructor. Every batch is posted through it.
     */
    private final UIDispatcher uiDispatcher;
    private final List<Runnable> callbacks = new ArrayList<Runnable>();

    public UIProgressCallback(UIDispatcher uiDispatcher) {
        this.uiDispatcher = uiDispatcher;
    }

    public UIProgressCallback<T> addCallback(Runnable callback) {
        synchronized (this) {
            callbacks.add(callback);
        }
        return this;
    }

    @Override
    public void onProgress(T request, long currentSize, long totalSize) {
        final List<Runnable> queued;
        synchronized (this) {
            // The list is copied and cleared under the lock so that each Runnable is posted once
            // and runs outside the lock. A Runnable added while a batch runs waits for the next
            // report.
            queued = new ArrayList<Runnable>(callbacks);
            callbacks.clear();
        }
        // A report with nothing queued posts no message.
        if (queued.isEmpty()) {
            return;
        }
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
