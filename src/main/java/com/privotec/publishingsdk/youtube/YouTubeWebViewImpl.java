/*
 * Wraps one WebView with JavaScript enabled, sized and placed within a RelativeLayout by the
 * constructor's width, height and x/y margins. The view is added to a layout on the first loadUrl
 * call and stays there until destroy removes and releases it. After destroy, isCreated is false
 * and loadUrl does nothing. Thumbnail downloads run on a new thread of their own and report the
 * result to the delegate on the activity's UI thread.
 */
package com.privotec.publishingsdk.youtube;

import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.services.YouTubeDelegate;
import com.privotec.publishingsdk.services.YouTubeWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * A web view of the given size and place that shows YouTube pages in the app's layout.
 */
public class YouTubeWebViewImpl implements YouTubeWebView {
    private final PublishingSDKAppInfo mAppInfo;
    private final YouTubeDelegate mDelegate;
    /**
     * Built once, so every attach uses the same size, with x and y as the left and top margins.
     */
    private final RelativeLayout.LayoutParams mLayoutParams;
    private WebView mWebView;

    public YouTubeWebViewImpl(PublishingSDKAppInfo appInfo, int width, int height, int x, int y,
                              YouTubeDelegate delegate) {
        mAppInfo = appInfo;
        mDelegate = delegate;
        mLayoutParams = new RelativeLayout.LayoutParams(width, height);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        // Android requires a WebView to be created on the UI thread, so this constructor must run
        // there too.
        mWebView = new WebView(appInfo.getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public boolean isCreated() {
        return mWebView != null;
    }

    @Override
    public void destroy() {
        if (mWebView != null) {
            // The view is detached from its parent before it is destroyed. The parent is cast to
            // RelativeLayout, the kind of layout loadUrl adds the view to.
            if (mWebView.getParent() != null) {
                ((RelativeLayout) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            // Setting the field to null marks the wrapper as gone for isCreated and loadUrl, and
            // makes a later destroy call do nothing.
            mWebView = null;
        }
    }

    @Override
    public void loadUrl(String url, RelativeLayout layout) {
        if (mWebView == null) {
            return;
        }
        // The view is added only while it is unattached, so a later call with another layout still
        // loads into the first one.
        if (mWebView.getParent() == null) {
            layout.addView(mWebView, mLayoutParams);
        }
        mWebView.loadUrl(url);
    }

    /**
     * Downloads on its own thread and tells the delegate on the UI thread.
     */
    @Override
    public void downloadThumnail(final String videoId, final String srcPath, final String dstPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloaded = false;
                try {
                    File target = new File(dstPath);
                    // If dstPath has no parent directory, getParentFile returns null. The
                    // exception that follows is caught and reported as a failure.
                    target.getParentFile().mkdirs();
                    InputStream in = new URL(srcPath).openStream();
                    OutputStream out = new FileOutputStream(target);
                    byte[] buffer = new byte[4096];
                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                    for (int read; (read = in.read(buffer)) != -1;) {
                        out.write(buffer, 0, read);
                    }
                    out.close();
                    in.close();
                    downloaded = true;
                } catch (Exception e) {
                    // Any exception, from the network or from the file, ends in the failed
                    // callback.
                    downloaded = false;
                }
                // Copied to a final local so the UI-thread runnable can read it.
                final boolean success = downloaded;
                // The delegate is always called on the UI thread. It gets dstPath on success, and
                // only the video id on failure.
                mAppInfo.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            mDelegate.onThumbnailDownloaded(videoId, dstPath);
                        } else {
                            mDelegate.onThumbnailDownloadFailed(videoId);
                        }
                    }
                });
            }
        }).start();
    }
}
