/*
 * Hashes a string as UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.ixvivel.okhttputils.encrypt;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5
 */
public class JKYMD5Util {

    /**
     * 字符串按UTF-8取MD5，返回32位小写十六进制
     */
    public static String getMD5(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask stops negative bytes from sign-extending, e.g. byte -1 becomes 255 and
                // prints "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required to exist on Java platforms, so this only wraps the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
