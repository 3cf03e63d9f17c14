// Stand-in for the Yixia VCamera SDK helper com.yixia.weibo.sdk.util.IOUtils: closes a stream and ignores the failure.
package com.yixia.weibo.sdk.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // closing quietly is the point
        }
    }
}
