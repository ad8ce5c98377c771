package com.privotec.mobile.services;

/**
 * Tells the native game what became of a remote resource.
 */
public class S3ServiceWrapperJni {
	public native void notifyWrapper(String event, String resource);
}
