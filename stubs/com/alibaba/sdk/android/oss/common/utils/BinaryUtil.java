// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.common.utils.BinaryUtil): lower-case hex MD5 of bytes.
package com.alibaba.sdk.android.oss.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BinaryUtil {

    public static String calculateMd5Str(byte[] binaryData) {
        MessageDigest digest = md5();
        digest.update(binaryData);
        return toHex(digest.digest());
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
