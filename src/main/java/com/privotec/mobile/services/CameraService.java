/*
 * Starts the camera, gallery and image-picker activities from the stored main activity, passing
 * each screen's options as intent extras. The image picker's overlay is not put in its intent;
 * openImagePicker builds it as a Bitmap and stores it in bitmapToTransfer, and getTransferedBitmap
 * returns it to whoever reads it next. Since the service is a singleton, that field is shared by
 * all callers. setMainActivity has to run before any of the start methods.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.privotec.mobile.services.imagepicker.ImagePickerActivity;
import com.privotec.mobile.services.imagepicker.ImagePickerActivityBase;
import com.privotec.mpandroid.CameraActivity;
import com.privotec.mpandroid.GalleryActivity;

/**
 * Opens the camera screens for the game, and hands the image picker its overlay.
 */
@Singleton
public class CameraService {

	@Inject
	UtilsService utilsService;

	Activity mainActivity;
	/**
	 * Holds only the latest overlay. Each openImagePicker call replaces it, and null pixels set it
	 * to null instead of keeping an earlier overlay.
	 */
	private Bitmap bitmapToTransfer;

	public void setMainActivity(Activity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public void setBitmapToTransfer(Bitmap bitmap) {
		bitmapToTransfer = bitmap;
	}

	public Bitmap getTransferedBitmap() {
		return bitmapToTransfer;
	}

	/**
	 * The system camera; the picture ends in camera.jpg.
	 */
	public void takePicture() {
		// Until setMainActivity has been called, mainActivity is null and every start method here
		// throws NullPointerException.
		mainActivity.startActivity(new Intent(mainActivity, CameraActivity.class));
	}

	/**
	 * The gallery; the picked image comes back scaled to the target size.
	 */
	public void pickFromGallery(int targetSizeX, int targetSizeY) {
		Intent intent = new Intent(mainActivity, GalleryActivity.class);
		intent.putExtra(GalleryActivity.IS_OWNER, true);
		intent.putExtra(GalleryActivity.TARGET_SIZE_X, targetSizeX);
		intent.putExtra(GalleryActivity.TARGET_SIZE_Y, targetSizeY);
		mainActivity.startActivity(intent);
	}

	/**
	 * The camera screen with an overlay (its pixels, or null for none).
	 */
	public void openImagePicker(boolean frontCamera, int[] overlayPixels, int overlayWidth, int overlayHeight,
			boolean overlayFlipX, boolean overlayFlipY, int overlayOpacity, boolean showGalleryButton,
			int targetSizeX, int targetSizeY) {
		// The bitmap is stored before startActivity so the picker finds this call's overlay. Null
		// overlayPixels stores null, so an overlay from an earlier call does not carry over to
		// this screen.
		setBitmapToTransfer(overlayPixels == null ? null : utilsService.getBitmap(overlayPixels, overlayWidth, overlayHeight));
		Intent intent = new Intent(mainActivity, ImagePickerActivity.class);
		intent.putExtra(ImagePickerActivityBase.EXTRA_FRONT_CAMERA, frontCamera);
		intent.putExtra(ImagePickerActivityBase.EXTRA_OVERLAY_FLIP_X, overlayFlipX);
		intent.putExtra(ImagePickerActivityBase.EXTRA_OVERLAY_FLIP_Y, overlayFlipY);
		intent.putExtra(ImagePickerActivityBase.EXTRA_OVERLAY_OPACITY, overlayOpacity);
		intent.putExtra(ImagePickerActivityBase.EXTRA_SHOW_GALLERY_BUTTON, showGalleryButton);
		intent.putExtra(ImagePickerActivityBase.EXTRA_TARGET_SIZE_X, targetSizeX);
		intent.putExtra(ImagePickerActivityBase.EXTRA_TARGET_SIZE_Y, targetSizeY);
		mainActivity.startActivity(intent);
	}
}
