package com.privotec.mobile.services.imagepicker;

import android.hardware.Camera;
import android.util.Log;
import android.view.ScaleGestureDetector;

/**
 * Turns pinch gestures into camera zoom steps.
 */
class ImagePickerScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
    
    final ImagePickerActivity activity;
    ImagePickerScaleListener(ImagePickerActivity imagePickerActivity)
    {
        super();
        activity = imagePickerActivity;
    }

	public boolean onScaleBegin(ScaleGestureDetector detector){
	    // Returning true accepts the gesture so onScale calls follow.
	    return true;
	}
	public void onScaleEnd(ScaleGestureDetector detector){
		return;
	}
	
	//Here is where zoom occurs by changing the field of view of the camera
	public boolean onScale(ScaleGestureDetector detector){
		Log.d("ImagePickerActivity","onScale");
		Camera.Parameters cameraParameters = activity.mCamera.getParameters();
		if(cameraParameters.isZoomSupported()) {		
			int zoomValue = cameraParameters.getZoom();
			//This method basically adds or subtracts 1 from the current value of zoom depending on the scale factor
	       if (detector.getScaleFactor() > 1.0) {
	           zoomValue++;
	       } else if (detector.getScaleFactor() < 1.0) {
	           zoomValue--;
	       }
	       // Clamped to 0..getMaxZoom, since setZoom outside that range is not accepted.
	       if(zoomValue<0)
	    	   zoomValue = 0;
	       if(zoomValue>cameraParameters.getMaxZoom())
	    	   zoomValue = cameraParameters.getMaxZoom();
	
	       Log.d("ImagePickerActivity", "Zoom = " + zoomValue);
	       cameraParameters.setZoom(zoomValue);
	       //Here we are setting the parameters as we update them here
	       activity.mCamera.setParameters(cameraParameters);
		}
    	// True consumes the scale factor so the next event measures from here.
    	return true;
	}

}
