/*
 * Shows or hides the banner ad and reports its height, alignment and scene scaling.
 */
package com.privotec.publishingsdk.services;

/**
 * The banner ads service.
 */
public interface Banners {
    boolean isActive();

    boolean show();

    void hide();

    boolean shouldScaleScene();

    boolean isBlockingViewNeeded();

    boolean isAlignedToTop();

    float getAdHeight();
}
