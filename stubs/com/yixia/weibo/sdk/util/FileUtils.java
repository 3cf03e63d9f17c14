// Stand-in for the Yixia VCamera SDK helper com.yixia.weibo.sdk.util.FileUtils: file checks and the MD5 of a file, done for real.
package com.yixia.weibo.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

    /** Whether the file or directory exists and can be read. */
    public static boolean checkFile(File f) {
        return f != null && f.exists() && f.canRead();
    }

    /** Lower-case hex MD5 of the file's bytes, or null when it can't be read. */
    public static String calculateMD5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return Crypto.toHex(digest.digest());
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            IOUtils.closeSilently(in);
        }
    }
}
