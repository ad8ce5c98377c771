/*
 * Wraps the host activity, derives the app id and cache path from it, and hands it to the
 * services.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;

/**
 * The app the SDK runs in.
 */
public class PublishingSDKAppInfo {
    private final Activity mActivity;

    public PublishingSDKAppInfo(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getAppId() {
        return mActivity.getPackageName();
    }

    public String getCacheDir() {
        return mActivity.getCacheDir().getAbsolutePath();
    }
}
