/*
 * Turns a url into a stable cache file name: the 32-character hex MD5 of the url's UTF-8 bytes,
 * plus the extension of the url's path when it has one of up to four characters.
 */
package com.ixvivel.bsxw.utils.videocache.file;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names a cache file by the MD5 of its url, keeping the url's extension ("….mp4").
 */
public class Md5FileNameGenerator implements FileNameGenerator {
    private static final int MAX_EXTENSION_LENGTH = 4;

    @Override
    public String generate(String url) {
        String extension = getExtension(url);
        String name = md5(url);
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    private String getExtension(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        // The dot must lie in the last path segment and the extension may be at most 4 characters:
        // "/v/a.mp4?x=1" trims to "/v/a.mp4", where dot 4 + 6 > 8 gives "mp4".
        if (dot > slash && dot + 2 + MAX_EXTENSION_LENGTH > path.length()) {
            return path.substring(dot + 1);
        }
        return "";
    }

    private String md5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(string.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
