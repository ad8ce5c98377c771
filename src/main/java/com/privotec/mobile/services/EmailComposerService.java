/*
 * Builds and launches an email share chooser with an optional image attachment, and saves screen
 * captures or existing files into the public Pictures directory, registering them with the media
 * scanner. Captures come from the TakeScreenShotInterface given to setScreenShotInterface, with a
 * magenta placeholder bitmap when it returns null. The activity given to setMainActivity supplies
 * assets, the display size and the UI thread, so both setters must run before sendMail or
 * takeScreenShot. sendMail and the capturing saveToPhotoGallery each do their work on a new
 * thread, and only startActivity is posted back to the UI thread.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.view.Display;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivity;

@Singleton
public class EmailComposerService {

	/**
	 * Null until setMainActivity runs; used for assets, display size and runOnUiThread.
	 */
	Activity mainActivity;

	/**
	 * Supplies the Context for media scanning and the external files dir check in sendMail.
	 */
	@Inject
	ApplicationService applicationService;
	
	/**
	 * Source of capture bitmaps; must be set before takeScreenShot is called.
	 */
	private TakeScreenShotInterface screenShotInterface;

	/**
	 * Copies the whole stream into memory in 1 KB chunks and decodes it with the platform default
	 * charset. On a read error it returns whatever bytes arrived before the failure, possibly an
	 * empty string, and the input stream is closed only when reading completes.
	 */
	public String ReadTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
			if(Cocos2dxActivity.LOG_ENABLE){
				System.out.println("Something's wrong in reading the file");
				e.printStackTrace();
			}
		}
		return outputStream.toString();
	}

	/**
	 * Probes writability by creating an empty DemoPicture.jpg in the public Pictures directory and
	 * reporting whether it exists afterwards; the file is left in place, and an already existing
	 * file also yields true.
	 */
	public boolean canSave() {
		boolean isOk = false;
		if (!checkExternalMedia()) {
			isOk = false;
		} else {

			File path = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File file = new File(path, "DemoPicture.jpg");
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			isOk = file.exists();
		}
		return isOk;
	}

	/**
	 * True only for the mounted state; a read-only mount reports false.
	 */
	public boolean checkExternalMedia() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Can read and write the media
			mExternalStorageAvailable = true;
		}
		return mExternalStorageAvailable;
	}

	/**
	 * Uses a 12-hour hour with no AM/PM marker, so 15:07 and 03:07 both render the time as 03:07.
	 */
	public String getDateTime() {
		DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy_hh:mm");
		dateFormat.setTimeZone(TimeZone.getTimeZone("PST"));
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * Reads an asset of the main activity as text through ReadTextFile; returns null when the
	 * asset cannot be opened or read.
	 */
	public String getHTMLContents(String fileName) {
		AssetManager assetManager = mainActivity.getAssets();
		try {
			InputStream inputStream = assetManager.open(fileName);
			return ReadTextFile(inputStream);
		} catch (IOException e) {
			if(Cocos2dxActivity.LOG_ENABLE){
				System.out.println("Could not read File!!");
				e.printStackTrace();
			}

		} catch (Exception ex) {
			if(Cocos2dxActivity.LOG_ENABLE){
				System.out.println("Something's wrong in reading file");
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Captures a region given as percentages of the display into a timestamp-named JPEG on a new
	 * thread, then asks the media scanner to index it; the method returns before the capture is
	 * done and reports no result.
	 */
	public void saveToPhotoGallery(final float originX_Percent, final float originY_Percent, final float width_Percent, final float height_Percent){
	    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		Date d = new Date();
	    // Names the file by second, so two saves in the same second target the same file.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
	    StringBuilder sb = new StringBuilder(sdf.format(d));
		
		final File file = new File(path, sb + ".jpg");
		
		Thread t = new Thread() {
    		public void run() {
    			if(checkExternalMedia()){
    				// Removes a file left by an earlier save in the same second before writing.
    				file.delete();
    				if (!takeScreenShot(file.getAbsolutePath(), originX_Percent, originY_Percent, width_Percent, height_Percent)) {
		    			if(Cocos2dxActivity.LOG_ENABLE) {
		    				System.out.println("Screenshot wasn't created.");
		    			}
    				} else {
    	    			MediaScannerConnection.scanFile(applicationService.getContext(), new String[] { file.getAbsolutePath() }, null,
	    						new MediaScannerConnection.OnScanCompletedListener() {

	    							@Override
	    							public void onScanCompleted(String path,
	    									Uri uri) {
		    							if(Cocos2dxActivity.LOG_ENABLE) {
		    								System.out.println("ExternalStorageScanned " + path
		    										+ ":");

		    								System.out.println("ExternalStorage-> uri=" + uri);
		    							}
	    							}
	    						});
    				}
	    		} 
    		}
		};
		t.start();
    	
	}	
	
	/**
	 * Moves an existing file, whatever its format, into the public Pictures directory under a
	 * timestamp name ending in .jpg on the caller's thread. renameTo moves rather than copies;
	 * when it returns false the code only logs.
	 */
	public void saveToPhotoGallery(String bitmapFileLocation) {
		File src = new File(bitmapFileLocation);

	    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		Date d = new Date();
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
	    StringBuilder sb = new StringBuilder(sdf.format(d));
		
		File dest = new File(path, sb + ".jpg");
		boolean success;
		success = src.renameTo(dest);
	    if (success) {
	        System.out.println("File is moved successful!");
        	MediaScannerConnection.scanFile(applicationService.getContext(), new String[] { dest.toString() }, null,
    		new MediaScannerConnection.OnScanCompletedListener() {
    			@Override
    			public void onScanCompleted(String path,
    					Uri uri) {
	     			if(Cocos2dxActivity.LOG_ENABLE) {
	     				System.out.println("ExternalStorageScanned " + path
	     						+ ":");
	     				System.out.println("ExternalStorage-> uri=" + uri);
	     			}
    			}
    		});
	    } else {
	        System.out.println("File is failed to move!");
	    }		
	}
	
	/**
	 * Fills an ACTION_SEND intent with the recipient, the subject and an HTML body converted by
	 * Html.fromHtml, attaches either the given file or a fresh capture of the region, then shows a
	 * chooser.
	 */
	public void sendMail(final String mailTo, final String mailSubject,
			final String mailBody, final String attachmentFilePath, final float originX_Percent, final float originY_Percent, final float width_Percent, final float height_Percent, final boolean takeCapture) {
		File picDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
 		// Fixed capture target, overwritten by each capturing send.
 		final File file = new File(picDir, "PrivoTecScreenShot.jpg");

		Thread t = new Thread() {
			
			@Override
			public void run() {
				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/html");

				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { mailTo });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						mailSubject);

				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						Html.fromHtml(mailBody));
				// A non-empty path takes precedence; takeCapture and the region are then ignored.
				if(attachmentFilePath != null && attachmentFilePath.length() != 0) {
					// The file is attached only when the app's external files dir is available,
					// although the path itself is used as given.
					if (applicationService.getExternalFilesDir() != null) {
						File attach = new File("", attachmentFilePath);
						if (attach.exists()) {
							// Re-encodes the attachment in place as JPEG quality 60, replacing the
							// original file's contents; a file that is no image is attached as it is.
							Bitmap myBitmap = BitmapFactory.decodeFile(
									attachmentFilePath, null);
							FileOutputStream fOut = null;
							if (myBitmap != null) try {
								fOut = new FileOutputStream(attachmentFilePath);
								myBitmap.compress(Bitmap.CompressFormat.JPEG, 60,
										fOut);
								fOut.flush();
								fOut.close();

							} catch (FileNotFoundException e) {
								System.out.println("Screenshot wasn't created.");
							} catch (IOException ex) {
								System.out.println("Screenshot wasn't created.");
							}

							// The file is attached whether or not it could be decoded or
							// re-encoded.
							emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
									Uri.fromFile(attach));

						} else {
							if (Cocos2dxActivity.LOG_ENABLE)
								System.out.println("Screenshot wasn't created.");
						}
					}
				} else {
					// Without a path, a capture is attached only when takeCapture is set and
					// storage is mounted; otherwise the mail is sent without an attachment.
					if(takeCapture && checkExternalMedia()){ 
						// Deleting first makes the exists check below reflect this capture only.
						file.delete();
						if (takeScreenShot(
								file.getAbsolutePath(),originX_Percent,originY_Percent,width_Percent,height_Percent)) {
							if (file.exists()) {
								emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
										Uri.fromFile(file));
							}else
								if (Cocos2dxActivity.LOG_ENABLE)
									System.out.println("Screenshot wasn't created.");
							
						} 
					} 
				}
				try {
					// startActivity must run on the UI thread, so it is posted there from this
					// worker thread.
					mainActivity.runOnUiThread(new Runnable() {
						public void run() {
							mainActivity.startActivity(Intent.createChooser(
									emailIntent, "Send mail..."));
						}
					});

				} catch (android.content.ActivityNotFoundException ex) {
					if (Cocos2dxActivity.LOG_ENABLE)
						System.out.println("There are no email clients installed.");
				}
			}
		};
		t.start();
	}
	
	 public void setMainActivity(Activity mainActivity)
	    {
	        this.mainActivity = mainActivity;
	    }
	 
	    public void setScreenShotInterface(TakeScreenShotInterface screenShotInterface)
	    {
	    	this.screenShotInterface = screenShotInterface;
	    }
	    
		/**
		 * Writes the bitmap as a JPEG at quality 80, creating parent directories, and queues it
		 * for the media scanner on the caller's thread. Returns false when writing throws any
		 * exception, true otherwise.
		 */
		public boolean takeScreenShot(String fileName, final float originX_Percent, final float originY_Percent, final float width_Percent, final float height_Percent) {
			boolean isDone = true;
			
			Bitmap bitmap = screenShotInterface.takeScreenShot(originX_Percent, originY_Percent, width_Percent, height_Percent);
			// The placeholder uses percentages of the display size rounded up, e.g. 1080 px at
			// 33.3% gives ceil(359.64) = 360 px. A zero percentage gives a zero size, which
			// createBitmap rejects with an exception thrown outside the try below.
			if (bitmap == null){
				Display disp = mainActivity.getWindowManager().getDefaultDisplay();
				int widthInPixels = (int) Math.ceil(disp.getWidth() * width_Percent / 100.0); 
				int heightInPixels = (int) Math.ceil(disp.getHeight() * height_Percent / 100.0);
				bitmap = Bitmap.createBitmap(widthInPixels, heightInPixels, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(Color.MAGENTA);
			}
			final File file;
			try {
				file = new File(fileName);
				// getParentFile is null for a bare file name; the resulting exception is caught
				// below and yields false.
				file.getParentFile().mkdirs();

				OutputStream fout = null;
				fout = new FileOutputStream(file);

				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
				fout.flush();
				fout.close();

				// Scanning is asynchronous, so the method returns before the callback runs.
				MediaScannerConnection.scanFile(applicationService.getContext(), new String[]{file.toString()}, null,
						new MediaScannerConnection.OnScanCompletedListener () {
					public void onScanCompleted(String path, Uri uri) {
						if(Cocos2dxActivity.LOG_ENABLE) {
						System.out.println("ExternalStorageScanned " + path + ":");
						System.out.println("ExternalStorage-> uri=" + uri);
						}
					};
				});
			} catch (Exception e){
				e.printStackTrace();
				isDone = false;
			}


			return isDone;
		}
	
	
}
