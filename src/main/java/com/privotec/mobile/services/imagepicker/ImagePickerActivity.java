/*
 * Camera screen that passes touches to a pinch detector whose listener is built with this
 * activity.
 */
package com.privotec.mobile.services.imagepicker;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The camera screen: a pinch zooms the camera.
 */
public class ImagePickerActivity extends ImagePickerActivityBase
{
	private ScaleGestureDetector mScaleDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mScaleDetector = new ScaleGestureDetector(this, new ImagePickerScaleListener(this));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every touch is consumed, but the detector sees it only once the camera is set.
		if (mCamera != null)
		{
			mScaleDetector.onTouchEvent(event);
		}
		return true;
	}
}
