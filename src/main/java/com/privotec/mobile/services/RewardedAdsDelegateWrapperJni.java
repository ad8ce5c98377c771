package com.privotec.mobile.services;

/**
 * Callbacks into native code for rewarded ads.
 */
public class RewardedAdsDelegateWrapperJni {
	public native void adDidClose();
	public native void adIsNotReady();
	public native void adIsReady();
	public native void adShouldNotReward();
	public native void adShouldReward();
	public native void adWillShow();
}
