/*
 * Starts the camera preview on this view's surface once both a camera and a created surface are
 * present, in either order. SetCamera starts it at once if the surface exists; otherwise
 * surfaceCreated starts it with the camera stored earlier.
 */
package com.privotec.mobile.services.imagepicker;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows a camera's preview on its surface once the surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	private Camera mCamera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, so a later SetCamera waits for the
	 * next surface before calling setPreviewDisplay.
	 */
	private boolean mSurfaceCreated = false;

	public CameraPreview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * Forgets the camera, before a camera is opened again.
	 */
	public void reset()
	{
		mCamera = null;
	}

	public void SetCamera(Camera camera)
	{
		mCamera = camera;
		if (mSurfaceCreated)
		{
			startPreview();
		}
	}

	private void startPreview()
	{
		// Without a camera (none given yet, or after reset), surfaceCreated stops here and
		// SetCamera starts the preview later.
		if (mCamera == null)
		{
			return;
		}
		try
		{
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		mSurfaceCreated = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		mSurfaceCreated = false;
	}
}
