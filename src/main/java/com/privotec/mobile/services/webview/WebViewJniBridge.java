package com.privotec.mobile.services.webview;

/**
 * Calls into the native game for the web view: which links it takes, the close, and its design
 * resolution.
 */
public class WebViewJniBridge {
	/**
	 * These are native methods, so their Java signatures must stay in step with the native side.
	 */
	public native boolean shouldOverrideUrlLoading(String scheme, String[] keys, String[] values);
	public native void onWebViewClosed(String soundFile, boolean playClick);
	public native float getDesignResolutionWidth();
	public native float getDesignResolutionHeight();
}
