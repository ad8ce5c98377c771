/*
 * Black view that consumes every touch. getLayoutParams sizes it as a full-width strip of the
 * banner's height, placed at the top or bottom of the banner layout. configureView reads from the
 * banners configuration whether the strip is wanted and at which edge. Until configureView runs,
 * both flags are false, so the strip sits at the bottom.
 */
package com.privotec.publishingsdk.banners;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privotec.publishingsdk.core.utils.Utils;

/**
 * A plain strip behind the banner that takes the touches of the banner's strip, so they do not
 * reach the game.
 */
public class BlockingView extends View {
    private final ViewGroup mLayout;
    private final String mOrientation;
    private boolean mShowBlockingAdsView = false;
    private boolean mShowAdsAtTop = false;

    public BlockingView(Activity activity, ViewGroup layout, String orientation) {
        super(activity);
        mLayout = layout;
        mOrientation = orientation;
        setBackgroundColor(Color.BLACK);
    }

    public void configureView(BannersConfiguration configuration) {
        mShowBlockingAdsView = configuration.getBool("showBlockingAdsView", false);
        mShowAdsAtTop = configuration.getBool("showAdsAtTop", false);
    }

    public boolean showBlockingAdsView() {
        return mShowBlockingAdsView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the touch, so it is not passed on to the views underneath.
        return true;
    }

    /**
     * The strip: full width and the banner's height, at the top or bottom. The only caller asks for
     * full width.
     */
    public ViewGroup.MarginLayoutParams getLayoutParams(Activity activity, boolean fullWidth) {
        int heightDp;
        // The heights match AdMob's sizes for each class: 90 dp for leaderboard, 60 dp for full
        // banner and 50 dp for banner.
        switch (Utils.calculateBannerSize(activity, mOrientation)) {
            case BannerSizeLarge:
                heightDp = 90;
                break;
            case BannerSizeMedium:
                heightDp = 60;
                break;
            default:
                heightDp = 50;
                break;
        }
        // Converts dp to pixels; at density 2.0, 50 dp gives 100 px, and the int cast drops any
        // fraction.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
                activity.getResources().getDisplayMetrics());
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The parent's type decides which params class it accepts. A RelativeLayout gets alignment
        // rules; any other parent gets FrameLayout params with gravity.
        if (mLayout instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(mShowAdsAtTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            return params;
        }
        return new FrameLayout.LayoutParams(width, height,
                (mShowAdsAtTop ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL);
    }
}
