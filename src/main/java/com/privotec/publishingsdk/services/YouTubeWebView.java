package com.privotec.publishingsdk.services;

import android.widget.RelativeLayout;

/**
 * A web view that plays YouTube pages.
 */
public interface YouTubeWebView {
    boolean isCreated();

    /**
     * After this, isCreated is false and loadUrl does nothing.
     */
    void destroy();

    void loadUrl(String url, RelativeLayout layout);

    /**
     * In YouTubeWebViewImpl this returns at once, and the outcome reaches YouTubeDelegate.
     */
    void downloadThumnail(String videoId, String srcPath, String dstPath);
}
