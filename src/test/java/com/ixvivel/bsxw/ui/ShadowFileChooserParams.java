package com.ixvivel.bsxw.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The system WebView's part Robolectric has no provider for: {@code FileChooserParams.parseResult} turns a picker's
 * result into the addresses the page's file input gets (none for a cancel or an empty result).
 */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {

    /**
     * Only the intent's single data URI is read, so at most one address comes back.
     */
    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        return new Uri[]{data.getData()};
    }
}
