// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.common.utils.BinaryUtil): lower-case hex MD5 of bytes or of a file.
package com.alibaba.sdk.android.oss.common.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BinaryUtil {

    public static String calculateMd5Str(byte[] binaryData) {
        MessageDigest digest = md5();
        digest.update(binaryData);
        return toHex(digest.digest());
    }

    /** The file's MD5, or null when it can't be read. */
    public static String calculateMd5Str(String filePath) {
        MessageDigest digest = md5();
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // already read
                }
            }
        }
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
