/*
 * Helpers for the Android and cocos2d-x bridge: converting between screen pixels and a fixed
 * 1024x768 or 768x1024 design resolution, checking declared permissions, showing a toast, and
 * decoding, scaling, cropping, rotating and flipping bitmaps. Both scale-factor methods call
 * initializeWidthAndHeight on every call. That method injects this object's fields, measures the
 * display of the given Activity and fills the four shared size fields according to the configured
 * orientation. hasPermission and showMissingPermissions need applicationService, which is only
 * filled once injection has run on this instance.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.widget.Toast;

import com.google.inject.Inject;
import com.privotec.mobile.services.di.DI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;

public class UtilsService {

	@Inject
    private ApplicationService applicationService;
	@Inject
    private ConfigurationService mConfigurationService;


	private int    mScreenWidth;
	private int    mScreenHeight;
	private int    mDesignWidth;
	private int    mDesignHeight;

	/**
	 * Static, so orientation comes from the display metrics, not from the configuration. Example:
	 * on a 2048x1536 display, point (1024, 384) maps to (512, 576), because y is flipped to count
	 * from the bottom.
	 */
	public static PointF androidToCocos(final Context context,
			final PointF androidLocation) {
		int tmpDesignWidth  = 1024;
		int tmpDesignHeight  = 768;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// A square display counts as portrait.
		if (metrics.widthPixels <= metrics.heightPixels) {
			tmpDesignWidth = 768;
			tmpDesignHeight = 1024;
		}
		return new PointF(tmpDesignWidth * androidLocation.x / metrics.widthPixels,
				tmpDesignHeight * (metrics.heightPixels - androidLocation.y) / metrics.heightPixels);
	}

	private void initializeWidthAndHeight(final Context context) {
		try{
			// Injection runs on each call so that mConfigurationService is filled before the
			// orientation check below.
			DI.createInjector(context).injectMembers(this);
		}catch (Exception e) {
			if (Cocos2dxActivity.LOG_ENABLE) System.out.println("UtilsService - Injector failed.");
		}

		DisplayMetrics defaultMetrics = context.getResources().getDisplayMetrics();
		DisplayMetrics metrics = defaultMetrics;

		// The cast requires the context to be an Activity.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		Method mGetRawH = null;

		try {
			// getRealSize is looked up by reflection and reports the full display size including
			// system decorations; any failure falls back to the resource display metrics.
			mGetRawH = Display.class.getMethod("getRealSize", Point.class);
			try {
				Point realSize = new Point();
				metrics = new DisplayMetrics();
				mGetRawH.invoke(display, realSize);
				metrics.widthPixels = realSize.x;
				metrics.heightPixels = realSize.y;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				metrics = defaultMetrics;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				metrics = defaultMetrics;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				metrics = defaultMetrics;
			}

		} catch (NoSuchMethodException e3) {
			e3.printStackTrace();
			metrics = defaultMetrics;
		}


		// Screen sides are swapped when needed so the longer side lines up with the design's
		// longer side. Example: a landscape configuration with metrics 1080x1920 gives a 1920x1080
		// screen against the 1024x768 design.
		if(mConfigurationService.isLandscapeOrientation()){
			mDesignWidth = 1024;
			mDesignHeight = 768;
			if (metrics.heightPixels > metrics.widthPixels) {
				mScreenWidth = metrics.heightPixels;
				mScreenHeight = metrics.widthPixels;
			} else {
				mScreenWidth = metrics.widthPixels;
				mScreenHeight = metrics.heightPixels;
			}
		}
		else{
			mDesignWidth = 768;
			mDesignHeight = 1024;
			if (metrics.heightPixels > metrics.widthPixels) {
				mScreenHeight = metrics.heightPixels;
				mScreenWidth = metrics.widthPixels;
			} else {
				// In portrait the shorter side becomes the width: metrics 1920x1080 give a
				// 1080x1920 screen against the 768x1024 design.
				mScreenHeight = metrics.widthPixels;
				mScreenWidth = metrics.heightPixels;
			}
		}
	}

	public Bitmap getBitmap(int[] data,int width,int height){
		Log.d("getBitmap","data.length = "+data.length);
		// data must hold at least width*height colours.
		return Bitmap.createBitmap(data, width, height,Bitmap.Config.ARGB_8888);
	}

	public int[] getBitmapPixels(final Bitmap bitmap) {
		// The stride equals the width, so pixels are packed row after row with no gap.
		int[] retVal = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(retVal, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return retVal;
	}

	public PointF getFactorFromAndroidToCocos(final Context context) {
		this.initializeWidthAndHeight(context);
		PointF point = new PointF();
		// Example: a 1024x768 design on a 1920x1080 screen gives about 0.533 and 0.711.
		point.x = ((float)mDesignWidth / mScreenWidth);
		point.y = ((float)mDesignHeight/ mScreenHeight);
		return point;
	}

	public PointF getFactorFromCocosToAndroid(Context context) {
		this.initializeWidthAndHeight(context);
		PointF point = new PointF();
		// Reciprocal of getFactorFromAndroidToCocos; the same sizes give 1.875 and about 1.406.
		point.x = ((float)mScreenWidth / mDesignWidth);
		point.y = ((float)mScreenHeight/ mDesignHeight);
		return point;
	}

	
	public Boolean hasPermission(String permission){		
	    Log.d("UtilsService", "UtilsService::hasPermission -  check for permission " + permission);
	    try {
			Context applicationContext = applicationService.getContext();
			PackageInfo info = applicationContext.getPackageManager().getPackageInfo(
					applicationContext.getPackageName(), PackageManager.GET_PERMISSIONS);
			// Checks only the permissions declared by the package, not whether they were granted
			// at runtime; any lookup failure returns false.
			if (info.requestedPermissions != null) {
			   for (String p : info.requestedPermissions) {
			      if (p.equals(permission)) {
			         return true;
			      }
			   }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    Log.d("UtilsService", "UtilsService::hasPermission -  has no " + permission + "permission:");
	    return false;
	}

	public void showMissingPermissions(String reason) {
		// Toast must be shown from a thread with a Looper, normally the main thread.
		Toast toast = Toast.makeText(applicationService.getContext(), reason, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public Bitmap transformBitmapData( InputStream inputStream,Point sizeOut , boolean horizontallyFlipped , int rotationInDegrees) throws IOException
	{
		// Reads the stream to its end into memory and does not close it; the caller keeps
		// ownership of the stream.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int length;
        byte[] buffer = new byte[1024];
		while( (length = inputStream.read(buffer)) != -1) {
		   out.write(buffer, 0, length);
		}
		byte[] dataArray = out.toByteArray();
		return transformBitmapData( dataArray ,sizeOut , horizontallyFlipped , rotationInDegrees );
	}

	public Bitmap transformBitmapData( byte[] dataArray,Point sizeOut , boolean horizontallyFlipped , int rotationInDegrees){
	
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at a quarter of each dimension, so all sizes below refer to the subsampled
		// image; for example, 4000x3000 becomes about 1000x750.
		options.inSampleSize = 4;
		Bitmap  temp = BitmapFactory.decodeByteArray(dataArray, 0, dataArray.length,options );
	
		//re-size
		Matrix m		 	= new Matrix();
		Point  sizeSrc 		= new Point(  temp.getWidth() , temp.getHeight() );
		
		float ratioX;
		float ratioY;
		float ratio;
		Point sizeScale;	
		Point  offset = new Point(0,0);
		
		// The rotation is applied only in the final crop, after scaling, so sizeOut and the
		// offsets are measured before rotation.
		m.postRotate(rotationInDegrees);
		
		//check if we need to re-size:
		if(sizeOut.x==0 && sizeOut.y==0){
			//no need to resize: the whole picture is kept.
			sizeScale = new Point( sizeSrc.x , sizeSrc.y);	
			sizeOut = new Point( sizeSrc.x , sizeSrc.y);
		}else if(sizeSrc.x==sizeOut.x && sizeSrc.y==sizeOut.y){
			//same size no need to redraw.
			sizeScale = new Point( sizeOut.x , sizeOut.y);
		}else {
			ratioX 				= (float)sizeOut.x/(float)sizeSrc.x; 
			ratioY				= (float)sizeOut.y/(float)sizeSrc.y; 
			// The larger ratio is taken so the scaled image covers sizeOut on both sides and the
			// excess is cropped. Example: a 1000x750 source and a 500x500 target give ratios 0.5
			// and 0.667, a 666x500 scaled image and offset.x 83.
			ratio				= (ratioX>ratioY)?ratioX:ratioY;	
			
			sizeScale = new Point( (int)((float)sizeSrc.x * ratio), (int)((float)sizeSrc.y * ratio) );
			
			//correct offset so the scaled image is centered on the output size
			if( ratioX>ratioY ){
				offset.y = (sizeScale.y - sizeOut.y)/2;
			}else if( ratioX<ratioY ){
				offset.x = (sizeScale.x - sizeOut.x)/2;  
			}
		}
			
		// flip the X-Axis if needed.
		if(horizontallyFlipped){
			sizeScale.x *= -1;  
		}
		 
		Bitmap scale    = Bitmap.createScaledBitmap(temp, sizeScale.x, sizeScale.y, true);	
		//cut 
		Bitmap resize300 = Bitmap.createBitmap(scale, (int)(float)offset.x, (int)(float)offset.y, (int) (float)sizeOut.x, (int)(float)sizeOut.y, m, true);
		
		//recycle, unless handed back unchanged as the result
		if (scale != temp)
			temp.recycle();
		if (resize300 != scale)
			scale.recycle();
		
		return resize300;
	}
	
}
