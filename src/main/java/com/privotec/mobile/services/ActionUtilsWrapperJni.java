/*
 * Declares the Java side of calls into native code. Every method is native and has no Java body,
 * so its implementation must be linked from a native library before the first call, or the call
 * throws UnsatisfiedLinkError.
 */
package com.privotec.mobile.services;

public class ActionUtilsWrapperJni {
    public native void inAppPurchaseComplete();
    public native void inAppPurchaseRefund();
    public native void newPurchase(String _consumableID);
    public native void backButtonPressed();
    public native int getSceneIndex();
    public native void hideExitDialog();
    public native void finishedPlayingSound( String soundName, String groupName );
    public native void scaleScene();
    public native void scaleSceneToFullScreen();
    public native void notifyCameraTookPicture();
    public native void showExitDialog();
    public native void startBookshelf();
    /**
     * Values pass to and from the native side only as float, so integer or boolean state has to be
     * encoded as a float by the caller.
     */
    public native void setVar(String varName, float varValue);
    public native float getVar(String varName);
    
    public native void onChartboostCached(String location);
    public native boolean onChartboostLoad(String location, boolean hasCachedVideo);
    public native void onChartboostClose(String location);
    
    public native void onInterstitialAdReceived(boolean isAdGeneratorActive);
    public native void onInterstitialAdClose();
    
    public native void onAppshelfStartAnimationEnded();
    
    public native boolean displayGateBeforeRateUs(String customRateDialogText);
    
}
