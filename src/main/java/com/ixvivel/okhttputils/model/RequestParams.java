/*
 * Holds the parameters of one request: text values and files, each keyed by name in insertion
 * order. PostRequest chooses a form or multipart body by whether any file is present.
 */
package com.ixvivel.okhttputils.model;

import java.io.File;
import java.util.LinkedHashMap;

import okhttp3.MediaType;

/**
 * 请求参数：普通参数和文件参数
 */
public class RequestParams {

    /** 普通参数，按放入的顺序 */
    public LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
    /** 文件参数，有文件时以multipart方式上传 */
    public LinkedHashMap<String, FileWrapper> fileParamsMap = new LinkedHashMap<>();

    public RequestParams() {
    }

    public void put(String key, String value) {
        urlParamsMap.put(key, value);
    }

    /** 文件名取文件本身的名字 */
    public void put(String key, File file) {
        // Passes null name and type, so PostRequest fills in the file's own name and a type
        // guessed from it.
        put(key, file, null, null);
    }

    /** fileName为null时取文件本身的名字，contentType为null时按文件名推测 */
    public void put(String key, File file, String fileName, MediaType contentType) {
        // A second file under the same key replaces the first.
        fileParamsMap.put(key, new FileWrapper(file, fileName, contentType));
    }

    /** 合并另一组参数，同名的被覆盖 */
    public void put(RequestParams params) {
        // A null argument is ignored rather than clearing anything.
        if (params != null) {
            urlParamsMap.putAll(params.urlParamsMap);
            fileParamsMap.putAll(params.fileParamsMap);
        }
    }

    public void clear() {
        urlParamsMap.clear();
        fileParamsMap.clear();
    }

    @Override
    public String toString() {
        // For logging: both maps printed side by side.
        return urlParamsMap + " " + fileParamsMap;
    }

    /** 一个上传文件 */
    public static class FileWrapper {
        public File file;
        public String fileName;
        public MediaType contentType;

        /**
         * Name and type may be null; PostRequest fills them in when it builds the body.
         */
        public FileWrapper(File file, String fileName, MediaType contentType) {
            this.file = file;
            this.fileName = fileName;
            this.contentType = contentType;
        }

        @Override
        public String toString() {
            return fileName + "(" + file + ")";
        }
    }
}
