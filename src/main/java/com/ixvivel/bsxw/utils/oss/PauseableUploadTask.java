/*
 * Drives one multipart upload from start to finish on the thread that calls run(): it reuses a
 * remembered upload id for the file, learns which parts the storage holds, sends the missing ones
 * in order while reporting running progress, then completes the object and forgets the id. Any
 * storage or read failure reaches the completed callback through run() unless the task was paused.
 */
package com.ixvivel.bsxw.utils.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.ListPartsRequest;
import com.alibaba.sdk.android.oss.model.ListPartsResult;
import com.alibaba.sdk.android.oss.model.PartETag;
import com.alibaba.sdk.android.oss.model.PartSummary;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;
import com.alibaba.sdk.android.oss.model.UploadPartResult;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One run of a multipart upload (run() on a worker thread). It goes on with the upload id its
 * OssService remembers for the file, skipping the parts the storage already holds, sends the
 * other parts one by one and then joins them. pause() stops it after the part being sent: it then
 * ends without calling back, and a new task for the same file goes on from there.
 */
public class PauseableUploadTask implements Runnable {
    private final OssService ossService;
    private final OSS oss;
    private final PauseableUploadRequest request;
    private final OSSCompletedCallback<PauseableUploadRequest, PauseableUploadResult> completedCallback;
    private final OSSProgressCallback<PauseableUploadRequest> progressCallback;
    /**
     * Volatile because pause() is called from a thread other than the one in run(); the loop sees
     * the flag before the next part.
     */
    private volatile boolean paused;

    PauseableUploadTask(OssService ossService, OSS oss, PauseableUploadRequest request,
                        OSSCompletedCallback<PauseableUploadRequest, PauseableUploadResult> completedCallback,
                        OSSProgressCallback<PauseableUploadRequest> progressCallback) {
        this.ossService = ossService;
        this.oss = oss;
        this.request = request;
        this.completedCallback = completedCallback;
        this.progressCallback = progressCallback;
    }

    /**
     * Stops the upload once the part being sent is stored; no callback follows.
     */
    public void pause() {
        paused = true;
    }

    @Override
    public void run() {
        try {
            upload();
        } catch (ClientException e) {
            // A failure after pause() is dropped, so a paused task never reports.
            if (!paused) {
                completedCallback.onFailure(request, e, null);
            }
        } catch (ServiceException e) {
            if (!paused) {
                completedCallback.onFailure(request, null, e);
            }
        }
    }

    private void upload() throws ClientException, ServiceException {
        if (paused) {
            return;
        }
        String bucket = request.getBucketName();
        String object = request.getObjectKey();
        File file = new File(request.getLocalFile());
        // Checked first so that a missing path fails before any request is made or any upload id
        // is created.
        if (!file.isFile()) {
            throw new ClientException("File not found: " + request.getLocalFile());
        }
        final long fileLength = file.length();
        int partSize = request.getPartSize();
        // Ceiling division: a 614400-byte file in 262144-byte parts gives (614400 + 262143) /
        // 262144 = 3; an empty file gives 0, raised to 1 so one empty part is sent.
        int partCount = (int) Math.max(1, (fileLength + partSize - 1) / partSize);

        // The key includes size and modification time, so an edited file gets a fresh upload
        // instead of its old parts.
        String recordKey = ossService.recordKey(request, file);
        String uploadId = ossService.getUploadId(recordKey);
        Map<Integer, PartSummary> storedParts = new HashMap<Integer, PartSummary>();
        if (uploadId != null) {
            try {
                ListPartsResult listed = oss.listParts(new ListPartsRequest(bucket, object, uploadId));
                for (PartSummary part : listed.getParts()) {
                    storedParts.put(part.getPartNumber(), part);
                }
            } catch (ServiceException e) {
                // Only an id the storage no longer knows is dropped and replaced; any other error
                // ends the run.
                if (!"NoSuchUpload".equals(e.getErrorCode())) {
                    throw e;
                }
                uploadId = null;
            }
        }
        if (uploadId == null) {
            uploadId = oss.initMultipartUpload(new InitiateMultipartUploadRequest(bucket, object)).getUploadId();
            // Stored before any part is sent, so a pause or failure after the first part can be
            // resumed.
            ossService.putUploadId(recordKey, uploadId);
        }

        List<PartETag> partETags = new ArrayList<PartETag>();
        long uploaded = 0;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            for (int partNumber = 1; partNumber <= partCount; partNumber++) {
                long offset = (long) (partNumber - 1) * partSize;
                // Only the last part can be short: part 3 of the 614400-byte file starts at 524288
                // and holds 90112 bytes.
                int size = (int) Math.min(partSize, fileLength - offset);
                PartSummary stored = storedParts.get(partNumber);
                // A stored part is reused only if its size matches; otherwise it is sent again
                // under the same number, replacing it.
                if (stored != null && stored.getSize() == size) {
                    partETags.add(new PartETag(partNumber, stored.getETag()));
                    uploaded += size;
                    continue;
                }
                // Checked before each part that must be sent, not before skipped ones, so a
                // resumed task first counts the stored bytes.
                if (paused) {
                    return;
                }
                byte[] content = new byte[size];
                raf.seek(offset);
                raf.readFully(content);
                UploadPartRequest partRequest = new UploadPartRequest(bucket, object, uploadId, partNumber);
                partRequest.setPartContent(content);
                // The bytes already done, copied into a final local for the inner callback so that
                // progress runs on across parts instead of restarting at each one.
                final long sentBefore = uploaded;
                partRequest.setProgressCallback(new OSSProgressCallback<UploadPartRequest>() {
                    @Override
                    public void onProgress(UploadPartRequest partRequest, long currentSize, long totalSize) {
                        progressCallback.onProgress(request, sentBefore + currentSize, fileLength);
                    }
                });
                UploadPartResult partResult = oss.uploadPart(partRequest);
                partETags.add(new PartETag(partNumber, partResult.getETag()));
                uploaded += size;
                progressCallback.onProgress(request, uploaded, fileLength);
            }
        } catch (IOException e) {
            // Wrapped so that run() reports a read error like any other client failure.
            throw new ClientException("Error reading " + request.getLocalFile(), e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Checked again because pause() may arrive while the last part is in flight, and the
        // object must not be completed after a pause.
        if (paused) {
            return;
        }
        CompleteMultipartUploadRequest complete = new CompleteMultipartUploadRequest(bucket, object, uploadId, partETags);
        if (request.getCallbackAddress() != null) {
            // the storage calls the address with the joined object's bucket, key and size
            Map<String, String> callback = new HashMap<String, String>();
            callback.put("callbackUrl", request.getCallbackAddress());
            callback.put("callbackBody", "bucket=${bucket}&object=${object}&size=${size}");
            complete.setCallbackParam(callback);
        }
        CompleteMultipartUploadResult completed = oss.completeMultipartUpload(complete);
        // Forgotten only after completion succeeds; if completion throws, the id stays and a later
        // task retries with the stored parts.
        ossService.removeUploadId(recordKey);
        completedCallback.onSuccess(request, new PauseableUploadResult(completed));
    }
}
