// Stand-in for the network-acceleration SDK's connection hook (com.mato.sdk.instrumentation): not installed here; passes the call on.
package com.mato.sdk.instrumentation;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class HttpInstrumentation {

    /**
     * Opens the connection as url.openConnection() does.
     */
    public static URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}
