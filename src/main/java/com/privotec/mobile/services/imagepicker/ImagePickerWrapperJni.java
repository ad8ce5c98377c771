package com.privotec.mobile.services.imagepicker;

/**
 * Tells the native game what the image picker got.
 */
public class ImagePickerWrapperJni {
	/**
	 * Implemented natively; these Java signatures must match the native side.
	 */
	public native void notifySuccessfulPick(int[] pixels, int width, int height, float scale, float translateX,
			float translateY, float rotation, boolean frontCamera);
	public native void notifyPickingCancelled();
}
