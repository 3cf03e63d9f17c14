// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.OSS): the multipart-upload calls; each blocks until the service answers, so the caller runs them off the main thread.
package com.alibaba.sdk.android.oss;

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

    UploadPartResult uploadPart(UploadPartRequest request) throws ClientException, ServiceException;

    ListPartsResult listParts(ListPartsRequest request) throws ClientException, ServiceException;

    CompleteMultipartUploadResult completeMultipartUpload(CompleteMultipartUploadRequest request)
            throws ClientException, ServiceException;
}
