package com.privotec.mpandroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.privotec.mobile.services.ActionUtilsWrapperJni;

import java.io.File;
import java.io.FileOutputStream;

public class CameraActivity extends Activity {
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
       super.onActivityResult(requestCode, resultCode, data);
       if (resultCode == RESULT_OK){
          // The camera app writes here because onCreate passes this path as EXTRA_OUTPUT.
          String rawFile = new String(getExternalFilesDir(null) + "/raw.jpg");
          
          // First decode with inJustDecodeBounds=true to check dimensions
          final BitmapFactory.Options options = new BitmapFactory.Options();
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(rawFile, options);

          // Calculate inSampleSize
          // we want the image to have at most 768 lines
          // or 1024 columns
          options.inSampleSize = 1;
          if (options.outHeight > 768 || options.outWidth>1024) 
          {
              // Calculate ratios of height and width to requested height and width
              final int heightRatio = (int) Math.ceil(options.outHeight / 768.0f);
              final int widthRatio = (int) Math.ceil(options.outWidth / 1024.0f);
              // Choose the largest ratio as inSampleSize value, so that both
              // dimensions are brought down towards the requested limits.
              options.inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
          }

          // Decode bitmap with inSampleSize set
          options.inJustDecodeBounds = false;
          // RGB_565 halves memory compared with ARGB_8888; the JPEG has no alpha anyway.
          options.inPreferredConfig = Bitmap.Config.RGB_565;
          Bitmap bitmap = BitmapFactory.decodeFile(rawFile, options);
         
          // After decoding, outWidth and outHeight describe the sampled bitmap, so they match its
          // size for createBitmap.
          if (options.outHeight > options.outWidth) {
        	  // image is in portrait orientation
        	  // need to rotate 90 deg.
        	  Matrix matrix = new Matrix();
        	  matrix.postRotate(90);
        	  bitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
          }
          
          File photo=new File(getExternalFilesDir(null), "camera.jpg");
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
       }
       // Finishes on success, cancel and failure alike.
       finish();
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A recreated activity gets the result of the camera it already opened.
      if (savedInstanceState != null)
    	  return;
      Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile( new File(getExternalFilesDir(null), "raw.jpg")));
      startActivityForResult(cameraIntent, 0);
   }
}
