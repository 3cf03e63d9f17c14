/*
 * Builds a POST to the bare URL with its params in the body. Without files, the text params go
 * into a URL-encoded form; with any file, all params go into a multipart form and each file's name
 * and type default to the file's own name and a guess from it.
 */
package com.ixvivel.okhttputils.request;

import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import java.net.URLConnection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * post请求：表单提交，有文件时以multipart上传
 */
public class PostRequest extends BaseRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    /** 网址拼上参数，用于日志和回调 */
    public String getTotalUrl() {
        // The query string is not sent; the body carries the params.
        return OkHttpUtils.getUrlWithQueryString(url, params);
    }

    @Override
    protected Request.Builder generateRequest() {
        // The URL stays without params because they go in the body.
        return new Request.Builder().url(url).post(generateRequestBody());
    }

    private RequestBody generateRequestBody() {
        // No files means a simple URL-encoded form is enough.
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            return builder.build();
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, RequestParams.FileWrapper> entry : params.fileParamsMap.entrySet()) {
            RequestParams.FileWrapper wrapper = entry.getValue();
            // An entry with a null file is skipped instead of failing the whole body.
            if (wrapper.file == null) continue;
            String fileName = wrapper.fileName != null ? wrapper.fileName : wrapper.file.getName();
            // A type given to RequestParams wins; otherwise it is guessed from the file name.
            MediaType contentType = wrapper.contentType != null ? wrapper.contentType : guessMediaType(fileName);
            builder.addFormDataPart(entry.getKey(), fileName, RequestBody.create(contentType, wrapper.file));
        }
        return builder.build();
    }

    /** 按文件名推测类型，推测不出时为application/octet-stream */
    private static MediaType guessMediaType(String fileName) {
        // Looks the type up by file extension, e.g. "a.png" gives image/png; an unknown extension
        // gives null and falls back to application/octet-stream.
        String type = URLConnection.getFileNameMap().getContentTypeFor(fileName);
        return MediaType.parse(type != null ? type : "application/octet-stream");
    }
}
