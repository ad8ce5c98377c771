/*
 * Runs a full-screen camera picker that shows a live preview, an optional overlay bitmap and a row
 * of asset-skinned buttons, then reports either the captured pixels or a cancellation through
 * ImagePickerWrapperJni. onCreate injects services, picks the camera id and wires the buttons;
 * onResume opens that camera and hands it to the CameraPreview, and onPause releases it again. On
 * the first window focus the overlay is fetched from CameraService, fitted with a matrix, and its
 * base scale, offset and the target size are stored. The picture callback later reads that stored
 * state, so it relies on focus having arrived before a picture is taken.
 */
package com.privotec.mobile.services.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.privotec.mobile.services.AnalyticsService;
import com.privotec.mobile.services.CameraService;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.RepositoryService;
import com.privotec.mobile.services.UtilsService;
import com.privotec.mobile.services.di.DI;
import com.privotec.mpandroid.GalleryActivity;
import com.privotec.mpandroid.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Subclasses can reach the overlay view, the camera, the preview and the overlay transform fields,
 * which are protected, while the services and camera id stay package or private.
 */
public class ImagePickerActivityBase extends Activity
{
	/**
	 * Intent extra keys; defaults applied where they are read are front camera false, both flips
	 * false, opacity 255 and gallery button shown.
	 */
	public static final String EXTRA_FRONT_CAMERA = "com.privotec.mobile.services.imagepicker.frontCamera";
	public static final String EXTRA_OVERLAY_FLIP_X = "com.privotec.mobile.services.imagepicker.overlayFlipX";
	public static final String EXTRA_OVERLAY_FLIP_Y = "com.privotec.mobile.services.imagepicker.overlayFlipY";
	public static final String EXTRA_OVERLAY_OPACITY = "com.privotec.mobile.services.imagepicker.overlayOpacity";
	public static final String EXTRA_SHOW_GALLERY_BUTTON = "com.privotec.mobile.services.imagepicker.showGalleryButton";
	
	/**
	 * Read both when opening the gallery and on first focus; a missing extra yields 0.
	 */
	public static final String EXTRA_TARGET_SIZE_X = "com.privotec.mobile.services.imagepicker.targetSizeX";
	public static final String EXTRA_TARGET_SIZE_Y = "com.privotec.mobile.services.imagepicker.targetSizeY";
	
	protected ImageView mOverlayImageView;
	protected Point mTargetSize;
	/**
	 * View size divided by the fixed frame size, negated on a flipped axis; the picture callback
	 * divides translations by it.
	 */
	protected PointF mBaseOverlayScale;
	
	@Inject UtilsService mUtilsService;
	@Inject protected AnalyticsService mAnalyticsService; 
	@Inject private CameraService mCameraService;
    @Inject ConfigurationService mConfigurationService;
    @Inject RepositoryService mRepositoryService;
	
    /**
     * Null while paused, after a failed open, or between release and reopen during a camera
     * switch.
     */
    protected Camera mCamera;
    protected CameraPreview mPreview;
    /**
     * Display orientation in degrees, 0 to 359, set by setCameraDisplayOrientation and reused as
     * the bitmap rotation in landscape.
     */
    protected int mRotation;
    
    /**
     * Holds the overlay's initial offset, so the callback reports offset minus this and an unmoved
     * overlay reports zero translation.
     */
    protected PointF			mCenterPoint;
    protected float 			mScaleFactor;
    protected PointF 			mTranslationOffset;
    protected PointF			mBaseOverlayTranslation;
    protected float 			mRotationAngle;
    
    Bitmap						mOverlay;
    View						mRootView;
    ImageView					mImgInstructionsText;
    
    /**
     * Index into the range 0 to Camera.getNumberOfCameras() - 1; kept across pause so onResume
     * reopens the same camera.
     */
    private int mCurrentCameraId;
    boolean mIsCurrentCameraFrontFacing;
    /**
     * Multiplier from asset pixel sizes to view sizes, applied to both buttons and images.
     */
    private PointF mCocosToAndroidFactor;
    
    Camera.PictureCallback mPictureCallback = new Camera.PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
        	// Flash, sound and finish are started before the heavier bitmap work below.
        	animateTakePicture();
        	
        	closeMe();
        	
        	ImagePickerWrapperJni wrapper = new ImagePickerWrapperJni();
        	int rotation = mRotation;
        	Point pointOfRotatedBitmap = new Point(mTargetSize.x, mTargetSize.y);
        	
        	// Portrait forces a 90 degree rotation and swaps the requested size, so a 640x480
        	// target asks for a 480x640 bitmap.
        	if (!mConfigurationService.isLandscapeOrientation()) {
        		rotation = 90;
        		pointOfRotatedBitmap = new Point(mTargetSize.y, mTargetSize.x);
        	}
        	Bitmap sourceBitmap = mUtilsService.transformBitmapData(data, 
        			pointOfRotatedBitmap, mIsCurrentCameraFrontFacing, rotation);
        	int[] pixels = mUtilsService.getBitmapPixels(sourceBitmap);
        	// The source bitmap is recycled once its pixels are read and must not be touched
        	// afterwards.
        	sourceBitmap.recycle();
        	
            // Without an overlay an identity transform is reported: scale 1, no translation, no
            // rotation.
            if (mOverlay == null)
            {
            	wrapper.notifySuccessfulPick(pixels, 
        				mTargetSize.x, mTargetSize.y,				    			
    					1.0f, //scale factor
    					0, //x translation
    					0, //y translation
    					0, //rotation
    					false //front camera
            	);
            }
            else
            {
            	// Example: offset (150, 80), center (100, 100), base scale (0.5, 0.5) gives x
            	// translation 100 and y translation 40, since y is negated; a flipped axis has a
            	// negative base scale and so also flips that sign.
            	wrapper.notifySuccessfulPick(pixels, 
        				mTargetSize.x, mTargetSize.y,				    			
    					mScaleFactor, //scale factor
    					(mTranslationOffset.x - mCenterPoint.x) / mBaseOverlayScale.x, //x translation
    					-1.0f * (mTranslationOffset.y - mCenterPoint.y) / mBaseOverlayScale.y, //y translation
    					mRotationAngle, //rotation
    					false //front camera
    			); 
            }
        }
    };
    
    
    
    /**
     * Slides the instructions image in from one width to its left while fading in over 400 ms,
     * then from 3400 ms slides back out and fades over another 400 ms. Fill-after keeps the final
     * transparent, shifted state, although the view's visibility stays VISIBLE.
     */
    final void animateInstructionsText()
    {
    	mImgInstructionsText.setVisibility(View.VISIBLE);
    	
    	AnimationSet set  = new AnimationSet(true);
    	Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, 
    					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
    	animation.setStartOffset(0);
    	animation.setDuration(400);
    	set.addAnimation(animation);

    	animation = new AlphaAnimation(0f, 1f);
        animation.setStartOffset(0);
        animation.setDuration(400);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setStartOffset(3400);
		animation.setDuration(400);
		set.addAnimation(animation);

        animation = new AlphaAnimation(1f, 0f);
        animation.setStartOffset(3400);
        animation.setDuration(400);
        set.addAnimation(animation); 
        
    	set.setFillAfter(true);
    	mImgInstructionsText.startAnimation(set);
    }
    
    /**
     * Plays the shutter sound, then fades a white layer in over 150 ms and, 200 ms after starting,
     * reverses it over 250 ms.
     */
    final void animateTakePicture()
    {
    	//snap
    	Cocos2dxHelper.playEffectWithPitch(mRepositoryService.resolveFilename("sounds/camera.mp3"), 1.0f, 0.0f, 1.0f, 1);

    	//flash
    	ColorDrawable[] color = { new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.WHITE) };
    	final TransitionDrawable trans = new TransitionDrawable(color);
    	FrameLayout frmFlash = (FrameLayout) findViewById(R.id.frmFlash);
    	frmFlash.setBackgroundDrawable(trans);

    	//Start the transition
    	trans.startTransition(150);

    	//After a pre-determined amount of time, begin the reverse transition
    	int delay = 200;
    	// The Handler binds to the looper of the calling thread, so the reverse transition runs on
    	// that same thread.
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable()
    	    {
    	        public void run() {
    	            trans.reverseTransition(250);
    	        }
    	    },  delay);
    }
        
    @Override
    public void onBackPressed()
    {
    	backPressed();
    }
    
    /**
     * Shared by the back button and the system back key: logs, clicks, closes and then tells the
     * native side the pick was cancelled.
     */
    final void backPressed()
    {
    	mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "Back", false);
    	//click
    	Cocos2dxHelper.playEffectWithPitch(mRepositoryService.resolveFilename("sounds/button_tap_new.mp3"), 1.0f, 0.0f, 1.0f, 1);
    	
    	closeMe();
    	ImagePickerWrapperJni wrapper = new ImagePickerWrapperJni();
    	wrapper.notifyPickingCancelled();
    }
    
    final void closeMe()
    {
    	// Clears the bitmap CameraService holds for transfer before finishing, whichever way the
    	// picker closes.
    	mCameraService.setBitmapToTransfer(null);
    	finish();
    	overridePendingTransition (android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only the gallery is started for a result here; a successful gallery pick closes the
    	// picker, while a cancelled one leaves it open.
    	if (resultCode == RESULT_OK)
    	{
    		closeMe();
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	Log.d("ImagePickerActivity", "onCreate start");
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.image_picker);
        
        try 
        {
			// Injection has to precede every service use below; a failure is only logged.
			DI.createInjector(getApplicationContext()).injectMembers(this);
		} 
        catch (Exception e) 
        {
        	//don't fail if injection failed
			if (Cocos2dxActivity.LOG_ENABLE)
				System.out.println("ImagePickerActivity - Injector failed.");
		}
        
        if (mConfigurationService.isLandscapeOrientation())
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                
        // Falls back to id 0 when no camera faces the requested way, e.g. a front request on a
        // device with only a back camera.
        mCurrentCameraId = 0;
        boolean frontCamera = getIntent().getBooleanExtra(EXTRA_FRONT_CAMERA, false);
    	
        CameraInfo info = new CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) 
        {
          Camera.getCameraInfo(i, info);
          if ((!frontCamera && info.facing == CameraInfo.CAMERA_FACING_BACK) ||
        		  (frontCamera && info.facing == CameraInfo.CAMERA_FACING_FRONT))
          {
        	  mCurrentCameraId = i;
        	  break;
          }
        }
        
        // Resets the overlay transform so a picture without an overlay or manipulation starts from
        // scale 1, zero offset and zero angle.
        mScaleFactor = 1.0f;  
        mTranslationOffset = new PointF(0, 0);
        mRotationAngle = 0;
        // Must be set before the first setButtonImagesAndSize call, which multiplies by it.
        mCocosToAndroidFactor = mUtilsService.getFactorFromCocosToAndroid(this);
        
    	Button btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				backPressed();
			}
		});
		setButtonImagesAndSize(btnBack, "platform/camera/back.png", "platform/camera/back_press.png");
        
        ///////////////////////////////////////
   	   	// GALLERY BUTTON
		boolean shouldEnableGallery = getIntent().getBooleanExtra(EXTRA_SHOW_GALLERY_BUTTON, true);
		
		Button btnGallery = (Button)findViewById(R.id.btnGallery);
        if (shouldEnableGallery)
        {
        	btnGallery.setOnClickListener(new View.OnClickListener()
        	{
        		public void onClick(View v)
        		{
        			mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "PhotoAlbum", false);
        			//click
        			Cocos2dxHelper.playEffectWithPitch(mRepositoryService.resolveFilename("sounds/button_tap_new.mp3"), 
        																	1.0f, 0.0f, 1.0f, 1);
        			
        			// Forwards this picker's target size to the gallery, with 0 when the extra is
        			// missing.
        			int targetSizeX = getIntent().getIntExtra(EXTRA_TARGET_SIZE_X, 0);
        			int targetSizeY = getIntent().getIntExtra(EXTRA_TARGET_SIZE_Y, 0);
        			Intent intent = new Intent(ImagePickerActivityBase.this, GalleryActivity.class);
        			intent.putExtra("com.privotec.mpandroid.galleryActivity.isOwner", false);
        			intent.putExtra("com.privotec.mpandroid.galleryActivity.targetSizeX", targetSizeX);
        			intent.putExtra("com.privotec.mpandroid.galleryActivity.targetSizeY", targetSizeY);
        			
        			// Request code 0; the result arrives in onActivityResult.
        			startActivityForResult(intent, 0);
        		}
        	});
            
        	setButtonImagesAndSize(btnGallery, "platform/camera/gallery.png", "platform/camera/gallery_press.png");
        }
        else
        {
        	btnGallery.setVisibility(View.INVISIBLE);
        }
        
        ///////////////////////////////////////
        // TAKE BUTTON
        final Button btnTake = (Button)findViewById(R.id.btnTake);
        btnTake.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Without an opened camera there is nothing to take.
				if (mCamera == null)
					return;
				mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "Take", false);
				mCamera.takePicture(null, null,mPictureCallback);
				// Disabled after the first take so a second takePicture cannot start; the picker
				// closes in the callback.
				btnTake.setEnabled(false);
			}
		});
		setButtonImagesAndSize(btnTake, "platform/camera/take.png", "platform/camera/take_press.png");
		
		///////////////////////////////////////
		// ROTATE BUTTON
		Button btnRotate = (Button)findViewById(R.id.btnRotate);
		// With one camera or none there is nothing to switch to, so the button is hidden.
		if (Camera.getNumberOfCameras() <= 1)
		{
			btnRotate.setVisibility(View.INVISIBLE);
		}
		else
		{
			btnRotate.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "Rotate", false);
					//click
	                Cocos2dxHelper.playEffectWithPitch(mRepositoryService.resolveFilename("sounds/button_tap_new.mp3"), 
	                																	1.0f, 0.0f, 1.0f, 1);
	                
					rotateCamera();
				}
			});
			setButtonImagesAndSize(btnRotate, "platform/camera/rotate.png", "platform/camera/rotate_press.png");
		} 
		//////////////////////////////////////////////////////
		// INSTRUCTIONS TEXT IMAGE
		mImgInstructionsText = (ImageView)findViewById(R.id.imgInstructionsText);
		setImageViewImageAndSize(mImgInstructionsText, "platform/camera/instructions_text.png");
		
		//////////////////////////////////////////////////////
		// INSTRUCTIONS BAR IMAGE
		ImageView imgBar = (ImageView)findViewById(R.id.imgBar);
		setImageViewImageAndSize(imgBar, "platform/camera/bar.png");
		
		//////////////////////////////////////////////////////
		// INSTRUCTIONS BUTTON
		Button btnInstructions = (Button)findViewById(R.id.btnInstructions);
		btnInstructions.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "Instructions", false);
				animateInstructionsText();
			}
		});
		setButtonImagesAndSize(btnInstructions, "platform/camera/instructions.png", "platform/camera/instructions_press.png");
		
		//hidden
		btnInstructions.setVisibility(View.INVISIBLE);

		////////////////////////////////////////////////////////
		mPreview = (CameraPreview)findViewById(R.id.cameraPreview);
		
		Log.d("ImagePickerActivity", "onCreate end");
    }
    
    /**
     * The pressed state is added before the empty state set because a StateListDrawable uses the
     * first entry that matches, and an empty set matches every state. Example: a 100x50 idle asset
     * with factor (1.5, 1.5) sizes the button 150x75; a missing bitmap leaves the size unchanged.
     */
    private void setButtonImagesAndSize(Button button, String idleResourcePath, String pressedResourcePath)
    {
    	BitmapDrawable  idleDrawable = new BitmapDrawable(mRepositoryService.resolveFilename(idleResourcePath));
    	BitmapDrawable  pressDrawable = new BitmapDrawable(mRepositoryService.resolveFilename(pressedResourcePath));
    	StateListDrawable btnDrawables = new StateListDrawable();
    	btnDrawables.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
    	btnDrawables.addState(new int[]{}, idleDrawable);
    	button.setBackgroundDrawable(btnDrawables);
    	if (idleDrawable.getBitmap() != null)
    	{
    		int width = idleDrawable.getBitmap().getWidth();
    		int height = idleDrawable.getBitmap().getHeight();
    		button.setWidth((int)(width * mCocosToAndroidFactor.x));
    		button.setHeight((int)(height * mCocosToAndroidFactor.y));
    	}
    }
    
    /**
     * Sizes through layout params, which take effect at the next layout pass; as with buttons, a
     * missing bitmap leaves the size unchanged.
     */
    private void setImageViewImageAndSize(ImageView imageView, String resourcePath)
    {
    	BitmapDrawable  drawable = new BitmapDrawable(mRepositoryService.resolveFilename(resourcePath));
    	imageView.setImageDrawable(drawable);
    	if (drawable.getBitmap() != null)
    	{
    		int width = drawable.getBitmap().getWidth();
    		int height = drawable.getBitmap().getHeight();
    		imageView.getLayoutParams().width = (int)(width * mCocosToAndroidFactor.x);
    		imageView.getLayoutParams().height = (int)(height * mCocosToAndroidFactor.y);
    	}
    }

	@Override
    protected void onPause()
    {
        super.onPause();
        
        // Releasing here lets other apps use the camera while this one is paused.
        stopPreview();      
    }
    
    @Override
    protected void onResume()
    {
    	Log.d("ImagePickerActivity", "onResume start");
        super.onResume();
        
        // The preview is reset before a freshly opened camera is handed to it.
        mPreview.reset();
        startPreview();
        
        Log.d("ImagePickerActivity", "onResume end");
    }
    
    /**
     * Example for a back camera with sensor orientation 90 on a display at ROTATION_0: (90 - 0 +
     * 360) % 360 = 90. For a front camera with orientation 270 at ROTATION_0: 270, then (360 -
     * 270) % 360 = 90, undoing the mirror.
     */
    private void setCameraDisplayOrientation()
    {
         if (mCamera != null)
         {
             CameraInfo info = new CameraInfo();
             Camera.getCameraInfo(mCurrentCameraId, info);
             int degrees = 0;
             int rotation = getWindowManager().getDefaultDisplay().getRotation();
             switch (rotation)
             {
             	 case Surface.ROTATION_90 : degrees = 90; break;
             	 case Surface.ROTATION_180 : degrees = 180; break;
             	 case Surface.ROTATION_270 : degrees = 270; break;
             	 case Surface.ROTATION_0:
             	 default: degrees = 0; break;
             }
             
             if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
             {
               mRotation = (degrees + info.orientation) % 360; 
               mRotation = (360 - mRotation) % 360;  // compensate the mirror
             }
             else
             {
               mRotation = (info.orientation - degrees + 360) % 360;
             }
             
             mCamera.setDisplayOrientation(mRotation);
         }
     }
    
    /**
     * A failed open is caught and printed; mCamera then keeps its earlier value, which is null
     * after stopPreview, and the facing flag keeps its old value.
     */
    private void startPreview()
    {
        try 
        {
            //Start up the preview relative to the stored camera id
            mCamera = Camera.open(mCurrentCameraId);
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(mCurrentCameraId, info);
            mIsCurrentCameraFrontFacing = info.facing == CameraInfo.CAMERA_FACING_FRONT;
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
        setCameraDisplayOrientation();
        // Runs even when the open failed, so the preview may receive null.
        mPreview.SetCamera(mCamera);
    }
    
    private void stopPreview()
    {
        if (mCamera != null)
        {
          // Call stopPreview() to stop updating the preview surface.
          mCamera.stopPreview();
          
          // Important: Call release() to release the camera for use by other
          // applications. Applications should release the camera immediately
          // during onPause() and re-open() it during onResume()).
          mCamera.release();

          // Nulling lets the take button and later stop calls see that no camera is held.
          mCamera = null;
        }
    }
    
    /**
     * Cycles through all cameras: with two, 0 becomes 1 and 1 wraps back to 0. The current camera
     * is released first so the next open can succeed.
     */
    final void rotateCamera()
    {
        stopPreview();
        
        mCurrentCameraId++;
        if (mCurrentCameraId >= Camera.getNumberOfCameras())
        	mCurrentCameraId = 0;
        
        startPreview();
    }
    
	/**
	 * Runs on focus rather than in onCreate because view width and height are only known after
	 * layout. While no overlay has been transferred, this block repeats on every focus gain and
	 * rereads the target size.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus)
		{
	    	if (mOverlay == null)
	    	{
	    		 mOverlay = mCameraService.getTransferedBitmap();
	    		 
	    		 if (mOverlay != null)
	    		 {
	    			 mOverlayImageView = (ImageView) findViewById(R.id.overlayImageView);
	    			 mOverlayImageView.setImageBitmap(mOverlay);
	    			 
	    				 // Alpha from 0 to 255, fully opaque by default.
	    				 int opacityAlpha = getIntent().getIntExtra(EXTRA_OVERLAY_OPACITY, 255);
	    				 mOverlayImageView.setAlpha(opacityAlpha);
	    				 
	    				 
	    				 Matrix translate = new Matrix();
	    			
	    			 boolean overlayFlipX = getIntent().getBooleanExtra(EXTRA_OVERLAY_FLIP_X, false); 
	    			 boolean overlayFlipY = getIntent().getBooleanExtra(EXTRA_OVERLAY_FLIP_Y, false);
	
	    			 float scaleXValue = 1.0f;
	    			 float scaleYValue = 1.0f;
	    			 float maxX;
	    			 float maxY;
	    			 if (mConfigurationService.isLandscapeOrientation())
	    			 {
	    				 maxX = 1024.0f;
	    				 maxY = 768.0f;
	    			 }
	    			 else
	    			 {
	    				 maxX = 768.0f;
	    				 maxY = 1024.0f;
	    			 }
	    			 
	    			 // Example: a 1536 px wide view in landscape gives 1536 / 1024 = 1.5, or -1.5
	    			 // when flipped horizontally.
	    			 scaleXValue = (float)mOverlayImageView.getWidth() / maxX;
	    			 if (overlayFlipX) 
	    			 {
	    				 scaleXValue = -scaleXValue; 	 
	    			 }
	    			 
	    			 scaleYValue = (float)mOverlayImageView.getHeight() / maxY;
	    			 if (overlayFlipY)
	    			 { 
	    				 scaleYValue = -scaleYValue; 	 
	    			 } 
	    			 
	    			 // Shifting by minus the bitmap size before a negative scale keeps the flipped
	    			 // image in positive space: x becomes (x - w) * -s = (w - x) * s, so 0..w
	    			 // still maps onto 0..w*s.
	    			 mBaseOverlayTranslation = new PointF(0.0f, 0.0f);
	    			 if (overlayFlipY)
	    			 {
	    				 mBaseOverlayTranslation.y = -mOverlay.getHeight();
	    			 } 
	    			 if (overlayFlipX)
	    			 {
	    				 mBaseOverlayTranslation.x = -mOverlay.getWidth();
	    			 }			 
	    			 translate.postTranslate(mBaseOverlayTranslation.x, mBaseOverlayTranslation.y);
	    			 
	    			 // Centers the overlay in the fixed frame; the halving of the bitmap size is
	    			 // integer division. Example: width 400 gives 512 - 200 = 312, scaled by 1.5
	    			 // to 468. These offsets are stored but not added to the matrix here.
	    			 float initialOffsetX = (maxX / 2) - mOverlay.getWidth() / 2;
	    			 float initialOffsetY = (maxY / 2) - mOverlay.getHeight() / 2;
	    			 
	    			 initialOffsetX *= scaleXValue;
	    			 initialOffsetY *= scaleYValue;
	    			 
	    			 mTranslationOffset = new PointF(initialOffsetX, initialOffsetY);
	    			 mCenterPoint = new PointF(mTranslationOffset.x, mTranslationOffset.y);
	    			 mBaseOverlayScale = new PointF(scaleXValue, scaleYValue);
	    			 
	    			 // Post-scaling after the translate means the flip shift is applied in bitmap
	    			 // pixels before scaling.
	    			 translate.postScale(scaleXValue, scaleYValue);
	    			 
	    			 mOverlayImageView.setScaleType(ImageView.ScaleType.MATRIX);
	    			 mOverlayImageView.setImageMatrix(translate);
	    		}
	    	
	    		int targetSizeX = getIntent().getIntExtra(EXTRA_TARGET_SIZE_X, 0);
	    		int targetSizeY = getIntent().getIntExtra(EXTRA_TARGET_SIZE_Y, 0);
	    		// The picture callback reads mTargetSize, so it is only set once focus has
	    		// arrived; missing extras give a 0x0 size.
	    		mTargetSize = new Point(targetSizeX, targetSizeY);
	    	}
		}
	}
}
