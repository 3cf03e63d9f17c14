/*
 * Checks that a paused multipart upload through OssService goes on from the parts already stored
 * instead of starting over. A file of three whole parts plus 1000 bytes is written to the cache
 * directory. A dynamic proxy over a real OSSClient, pointed at AppServer's /oss endpoint, counts
 * uploadPart calls. The first upload pauses itself from its progress callback once one part's
 * worth is reported. A second upload of the same key and file then runs to the end. The test
 * asserts four parts in all, no callback from the first run, and a stored object equal to the
 * file.
 */
package com.ixvivel.bsxw.utils.oss;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.ixvivel.bsxw.shell.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import server.AppServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OssServiceTest {
    /** the storage stand-in's bucket (stubs/server/data.json) */
    private static final String BUCKET = "bsxw-video";

    @Test
    public void pausedUploadStartedAgainSendsOnlyTheMissingPartsAndArrivesWhole() throws Exception {
        // The same endpoint serves the upload and the final read of the stored object.
        String endpoint = AppServer.start().url() + "/oss";
        // 3 * PART_SIZE + 1000 bytes splits into four parts: three full ones and a 1000-byte tail.
        // Four uploadPart calls in total therefore means the first run's stored part plus the
        // three the second run sends, with none sent twice.
        byte[] video = new byte[3 * OssService.PART_SIZE + 1000];
        // A fixed seed makes the content the same on every run.
        new Random(3).nextBytes(video);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(video);
        out.close();
        // nanoTime gives every run a key of its own in the bucket.
        String key = "video/test/" + System.nanoTime() + ".mp4";

        // the storage client as the upload service makes it, counting the parts it sends
        final OSS client = new OSSClient(RuntimeEnvironment.getApplication(), endpoint,
                new OSSStsTokenCredentialProvider("ak", "sk", "token"), new ClientConfiguration());
        final AtomicInteger partsSent = new AtomicInteger();
        // Every OSS call is forwarded to the real client unchanged, and only uploadPart is
        // counted. Unwrapping InvocationTargetException rethrows the client's own exception, so
        // the service sees the same ClientException or ServiceException it would see without the
        // proxy.
        OSS oss = (OSS) Proxy.newProxyInstance(OSS.class.getClassLoader(), new Class[]{OSS.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if ("uploadPart".equals(method.getName())) {
                    partsSent.incrementAndGet();
                }
                try {
                    return method.invoke(client, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
        OssService ossService = new OssService(oss, BUCKET);

        // first run: paused as soon as the first part is stored; it must not call back
        final AtomicBoolean firstCalledBack = new AtomicBoolean();
        final AtomicReference<PauseableUploadTask> firstTask = new AtomicReference<PauseableUploadTask>();
        final CountDownLatch firstStarted = new CountDownLatch(1);
        // firstTask is only set after asyncMultiPartUpload returns, but progress can be reported
        // before then. The progress callback therefore waits on firstStarted, which is counted
        // down only after the set, so firstTask.get() is not null when pause is called.
        firstTask.set(ossService.asyncMultiPartUpload(key, file.getPath(), new Completion() {
            @Override
            public void onSuccess(PauseableUploadRequest request, PauseableUploadResult result) {
                firstCalledBack.set(true);
            }

            @Override
            public void onFailure(PauseableUploadRequest request, ClientException c, ServiceException s) {
                firstCalledBack.set(true);
            }
        }, new OSSProgressCallback<PauseableUploadRequest>() {
            @Override
            public void onProgress(PauseableUploadRequest request, long currentSize, long totalSize) {
                // Reaching PART_SIZE bytes means at least the first part has been sent.
                if (currentSize >= OssService.PART_SIZE) {
                    try {
                        firstStarted.await();
                    } catch (InterruptedException ignored) {
                    }
                    firstTask.get().pause();
                }
            }
        }));
        firstStarted.countDown();

        // started again: goes on with the parts already stored
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<PauseableUploadResult> result = new AtomicReference<PauseableUploadResult>();
        // The same key and file path let the service find the paused upload's stored parts.
        ossService.asyncMultiPartUpload(key, file.getPath(), new Completion() {
            @Override
            public void onSuccess(PauseableUploadRequest request, PauseableUploadResult r) {
                result.set(r);
                done.countDown();
            }

            @Override
            public void onFailure(PauseableUploadRequest request, ClientException c, ServiceException s) {
                done.countDown();
            }
        }, new OSSProgressCallback<PauseableUploadRequest>() {
            @Override
            public void onProgress(PauseableUploadRequest request, long currentSize, long totalSize) {
            }
        });

        // onFailure also counts down, so a failed upload ends the wait at once and is reported by
        // the null result rather than by a 30 s timeout.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertNotNull(result.get());
        // A paused task must report neither success nor failure. By this point the second run has
        // finished, so any callback from the first would have had time to arrive.
        assertFalse(firstCalledBack.get());
        assertEquals(4, partsSent.get());
        // Program.read fetches the object at endpoint/bucket/key, and its bytes must match the
        // file exactly.
        assertArrayEquals(video, Program.read(endpoint + "/" + BUCKET + "/" + key));
    }

    /**
     * Gives the two-type-argument callback a short name for the anonymous classes above.
     */
    private abstract static class Completion implements OSSCompletedCallback<PauseableUploadRequest, PauseableUploadResult> {
    }
}
