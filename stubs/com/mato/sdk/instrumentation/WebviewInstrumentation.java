// Stand-in for the network-acceleration SDK's web-view hook (com.mato.sdk.instrumentation): not installed here; passes the call on.
package com.mato.sdk.instrumentation;

import android.webkit.WebView;

public class WebviewInstrumentation {

    /**
     * Loads the url in the web view, as the hooked call would.
     */
    public static void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }
}
