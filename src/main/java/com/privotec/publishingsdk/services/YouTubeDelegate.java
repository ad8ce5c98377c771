package com.privotec.publishingsdk.services;

/**
 * What the app hears of the YouTube web view.
 */
public interface YouTubeDelegate {
    /**
     * YouTubeWebViewImpl calls both on the UI thread; path is the download's dstPath.
     */
    void onThumbnailDownloaded(String videoId, String path);

    void onThumbnailDownloadFailed(String videoId);
}
