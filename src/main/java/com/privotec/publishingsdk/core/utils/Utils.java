package com.privotec.publishingsdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/**
 * Banner sizes and the network state.
 */
public class Utils {
    public enum BannerSize {
        BannerSizeSmall,
        BannerSizeMedium,
        BannerSizeLarge
    }

    /**
     * From the screen's width in dp for that orientation: 728 and more is large, 468 and more is
     * medium, else small (the banner widths the providers use).
     */
    public static BannerSize calculateBannerSize(Activity activity, String orientation) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Landscape uses the long side and anything else the short side, so the result does not
        // depend on how the device is held now. For example, 1080x1920 px at density 3 gives 360
        // dp (small) in portrait and 640 dp (medium) in landscape.
        float widthDp = ("landscape".equalsIgnoreCase(orientation) ? longSide : shortSide) / metrics.density;
        if (widthDp >= 728) {
            return BannerSize.BannerSizeLarge;
        }
        if (widthDp >= 468) {
            return BannerSize.BannerSizeMedium;
        }
        return BannerSize.BannerSizeSmall;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network at all (null) counts as unavailable.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
