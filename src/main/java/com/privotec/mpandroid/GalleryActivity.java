/*
 * Opens the system image picker and passes the chosen image to native code, sized to a target
 * taken from the launching intent. onCreate injects services and starts an ACTION_PICK for local
 * images. onActivityResult looks up the file path only to read EXIF orientation, and UtilsService
 * decodes, sizes and rotates the stream. The pixels go to ImagePickerWrapperJni, and the image is
 * also saved as camera.jpg. A cancel or an unreadable image notifies the picker only when IS_OWNER
 * is set, and every path finishes the activity.
 */
package com.privotec.mpandroid;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.UtilsService;
import com.privotec.mobile.services.di.DI;
import com.privotec.mobile.services.imagepicker.ImagePickerWrapperJni;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GalleryActivity extends Activity {
	
	/**
	 * Filled by injectMembers in onCreate. If injection fails they stay null, so
	 * transformBitmapData throws, the catch below leaves bitmap null, and the pick ends as a
	 * cancel.
	 */
	@Inject
	private UtilsService mUtilsService;
	
	@Inject
	private ConfigurationService mConfigurationService;
	
	/**
	 * Read in onActivityResult; missing sizes default to 0 and a missing owner flag to false.
	 */
	public static final String TARGET_SIZE_X = "com.privotec.mpandroid.galleryActivity.targetSizeX";
	public static final String TARGET_SIZE_Y = "com.privotec.mpandroid.galleryActivity.targetSizeY";
	public static final String IS_OWNER = "com.privotec.mpandroid.galleryActivity.isOwner";

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
       super.onActivityResult(requestCode, resultCode, data);
       
       boolean isOwner = getIntent().getBooleanExtra(IS_OWNER, false);
       int targetSizeX = getIntent().getIntExtra(TARGET_SIZE_X, 0);
       int targetSizeY = getIntent().getIntExtra(TARGET_SIZE_Y, 0);
       
       if (resultCode == RESULT_OK){
    	   Uri selectedImage = data.getData();
    	   String[] filePathColumn = { MediaStore.Images.Media.DATA };
    	   Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
    	   // The path only serves the orientation below; without a cursor, a row or the column it
    	   // stays null and the image is read unrotated from its uri.
    	   String filePath = null;
    	   if (cursor != null) {
    		   int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
    		   if (cursor.moveToFirst() && columnIndex >= 0)
    			   filePath = cursor.getString(columnIndex);
    		   cursor.close();
    	   }
    	   
    	   Point targetSize = new Point(targetSizeX, targetSizeY);
    	   // The size requested from transformBitmapData, which differs from targetSize only for a
    	   // 90 or 270 EXIF rotation: a 640x480 target then asks for 480x640.
    	   Point pickedImageSize = new Point(targetSizeX, targetSizeY);
		
    	    int rotate = 0;
			try {
                ExifInterface exif = new ExifInterface(filePath);
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                // Any other orientation value, including mirrored ones, and any exception leave
                // rotate at 0 and the size unswapped.
                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
    					//we are rotating 90 or 270, so we first swap x & y of source dimensions
    					pickedImageSize = new Point(targetSize.y, targetSize.x);
                        break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
    					//we are rotating 90 or 270, so we first swap x & y of source dimensions
    					pickedImageSize = new Point(targetSize.y, targetSize.x);
                        break;
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Bitmap bitmap = null;
			try {
				InputStream inputStream = getContentResolver().openInputStream(selectedImage);
				bitmap = mUtilsService.transformBitmapData(inputStream, pickedImageSize, false, rotate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An image that cannot be read ends the pick as a cancel.
			if (bitmap == null) {
				if (isOwner == true)
					new ImagePickerWrapperJni().notifyPickingCancelled();
				// RESULT_CANCELED is set whether or not this activity owns the pick.
				setResult(RESULT_CANCELED);
				finish();
				return;
			}

			int[] pixels =  mUtilsService.getBitmapPixels(bitmap);
			
			// Uses the same file name and notifyCameraTookPicture call as CameraActivity. A failed
			// write is only printed and does not stop the pick notification below.
			File photo = new File(getExternalFilesDir(null), "camera.jpg");
	          if (photo.exists()) {
	        	  photo.delete();
	          }
	          try (FileOutputStream fos = new FileOutputStream(photo)) {
	        	  bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
	        	  fos.flush();
	        	  fos.close();
	        	  ActionUtilsWrapperJni actionUtilsWrapper = new ActionUtilsWrapperJni();
	        	  actionUtilsWrapper.notifyCameraTookPicture();
	          }
	          catch (Exception e) {
	        	  e.printStackTrace();
	          }
	        ImagePickerWrapperJni imagePicker = new ImagePickerWrapperJni();
	        // Reports targetSize, not pickedImageSize, as the pixel dimensions.
	        imagePicker.notifySuccessfulPick(pixels, targetSize.x, targetSize.y, 1, 0, 0, 0, false);
       }
       else {
	       if(isOwner == true){
	    	   ImagePickerWrapperJni imagePicker = new ImagePickerWrapperJni();
	    	   imagePicker.notifyPickingCancelled();
	       }
       }

       Intent intent = new Intent();
	   // Passes the picker's own result code through; the unreadable-image path has already
	   // returned with RESULT_CANCELED.
	   setResult(resultCode, intent);
       finish();
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      try {
    	  // A failed injector is only logged, and the run goes on with null service fields.
    	  Injector injector = DI.createInjector(this.getApplicationContext());
    	  injector.injectMembers(this);
      }
      catch (Exception e) {
    	  if (Cocos2dxActivity.LOG_ENABLE)
    		  System.out.println("ImagePickerActivity - Injector failed.");
      }
      
      // A recreated activity gets the result of the picker it already opened.
      if (savedInstanceState != null)
    	  return;
      Intent intent = new Intent(Intent.ACTION_PICK);
      intent.setType("image/*");
      // Asks the picker for images already on the device.
      intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
      startActivityForResult(intent, 0); 
   }
}
