// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.OSS): the multipart-upload calls, each synchronous or asynchronous (run off the calling thread, answered through an OSSCompletedCallback).
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.ListPartsRequest;
import com.alibaba.sdk.android.oss.model.ListPartsResult;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;
import com.alibaba.sdk.android.oss.model.UploadPartResult;

public interface OSS {

    InitiateMultipartUploadResult initMultipartUpload(InitiateMultipartUploadRequest request)
            throws ClientException, ServiceException;

    OSSAsyncTask<InitiateMultipartUploadResult> asyncInitMultipartUpload(InitiateMultipartUploadRequest request,
            OSSCompletedCallback<InitiateMultipartUploadRequest, InitiateMultipartUploadResult> completedCallback);

    UploadPartResult uploadPart(UploadPartRequest request) throws ClientException, ServiceException;

    OSSAsyncTask<UploadPartResult> asyncUploadPart(UploadPartRequest request,
            OSSCompletedCallback<UploadPartRequest, UploadPartResult> completedCallback);

    ListPartsResult listParts(ListPartsRequest request) throws ClientException, ServiceException;

    OSSAsyncTask<ListPartsResult> asyncListParts(ListPartsRequest request,
            OSSCompletedCallback<ListPartsRequest, ListPartsResult> completedCallback);

    CompleteMultipartUploadResult completeMultipartUpload(CompleteMultipartUploadRequest request)
            throws ClientException, ServiceException;

    OSSAsyncTask<CompleteMultipartUploadResult> asyncCompleteMultipartUpload(CompleteMultipartUploadRequest request,
            OSSCompletedCallback<CompleteMultipartUploadRequest, CompleteMultipartUploadResult> completedCallback);
}
