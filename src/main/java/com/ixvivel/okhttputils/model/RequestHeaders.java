/*
 * Holds request headers by name in insertion order; merging another set overwrites names that
 * repeat.
 */
package com.ixvivel.okhttputils.model;

import java.util.LinkedHashMap;

/**
 * 请求头
 */
public class RequestHeaders {

    /**
     * A LinkedHashMap, so headers are applied in the order they were put in.
     */
    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public RequestHeaders() {
    }

    /** 合并另一组请求头，同名的被覆盖 */
    public void put(RequestHeaders headers) {
        if (headers != null) {
            headersMap.putAll(headers.headersMap);
        }
    }
}
