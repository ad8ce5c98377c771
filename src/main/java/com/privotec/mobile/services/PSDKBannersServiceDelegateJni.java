/*
 * Declares native callbacks for banner shown, banner failed and banner configuration updates.
 */
package com.privotec.mobile.services;

public class PSDKBannersServiceDelegateJni
{

	public native void onBannerShown();

	public native void onBannerFailed();

	public native void onBannerConfigurationUpdate();
}
