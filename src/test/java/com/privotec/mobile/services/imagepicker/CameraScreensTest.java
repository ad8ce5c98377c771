/*
 * Opens the system camera, the gallery and the image picker through CameraService from a started
 * Cocos2dxActivity, then plays the system's answers back into them. startedScreen takes the intent
 * each service call left on the main activity and builds the named screen from it, so the screen
 * gets the service's extras. Results are checked through the JPEG written as camera.jpg in the
 * external files dir and through the calls recorded by NativeGame. PickedImages.image,
 * ShadowCameraDevice.busy and eventTime are static and shared by the tests, so each test that
 * needs them sets them itself.
 */
package com.privotec.mobile.services.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.privotec.mobile.services.CameraService;
import com.privotec.mobile.services.FreshApp;
import com.privotec.mpandroid.CameraActivity;
import com.privotec.mpandroid.GalleryActivity;
import com.privotec.mpandroid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import device.ShadowCameraDevice;

import nativegame.NativeGame;

import org.apache.commons.io.FileUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;

/**
 * The system camera, the gallery and the image picker, each opened through CameraService.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreensTest {

	private Cocos2dxActivity main;
	private CameraService cameraService;

	@Before
	public void startApp() throws Exception {
		cameraService = FreshApp.start().getInstance(CameraService.class);
		main = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		cameraService.setMainActivity(main);
	}

	/** A JPEG whose first half (top, or left when wide) is red and the other half blue. */
	private static void writeHalves(File file, int width, int height) throws Exception {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// For 1500x2000 (taller than wide) rows 0 to 999 are red; for 400x200 (wider than
				// tall) columns 0 to 199 are red.
				boolean first = width > height ? x < width / 2 : y < height / 2;
				picture.setPixel(x, y, first ? Color.RED : Color.BLUE);
			}
		}
		// Creates the parent folders first, because the camera's output URI can point to a folder
		// that does not exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
	}

	private static boolean reddish(int color) {
		// The thresholds leave room for the colour shift that JPEG compression at quality 95
		// brings to pure red and blue.
		return Color.red(color) > 200 && Color.blue(color) < 60;
	}

	private static boolean bluish(int color) {
		return Color.blue(color) > 200 && Color.red(color) < 60;
	}

	private <T extends Activity> T startedScreen(Class<T> screen) {
		// The service starts its screen from the main activity, so the intent is taken from there
		// and the class name is checked before the screen is built.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// Building from the started intent keeps its extras; setup() takes the screen through
		// create, start and resume.
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	@Test
	public void aTakenPictureIsScaledDownTurnedUprightAndSaved() throws Exception {
		cameraService.takePicture();
		CameraActivity camera = startedScreen(CameraActivity.class);
		IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The camera screen chooses where the picture goes; the test writes a portrait 1500x2000
		// JPEG, red on top, to that path as the camera would.
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeHalves(new File(output.getPath()), 1500, 2000);

		// No data intent is passed, because the picture is read from the EXTRA_OUTPUT path chosen
		// earlier.
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);

		Bitmap saved = BitmapFactory.decodeFile(new File(camera.getExternalFilesDir(null), "camera.jpg").getPath());
		int width = saved.getWidth();
		int height = saved.getHeight();
		// The saved size must fit within 1024x768 and stay above 600 wide, and its width to height
		// ratio must be 2000/1500, about 1.33, so the portrait shot is stored in landscape.
		assertTrue(width <= 1024 && height <= 768 && width > 600);
		assertEquals(2000f / 1500, (float) width / height, 0.01f);
		// After the turn the red top half of the shot sits on the right and the blue bottom half
		// on the left, so the picture is turned a quarter turn clockwise.
		assertTrue(reddish(saved.getPixel(width * 9 / 10, height / 2)));
		assertTrue(bluish(saved.getPixel(width / 10, height / 2)));
		assertEquals(Arrays.asList("notifyCameraTookPicture()"), NativeGame.calls());
		assertTrue(camera.isFinishing());
	}

	@Test
	public void aCancelledCameraReportsNothing() {
		cameraService.takePicture();
		CameraActivity camera = startedScreen(CameraActivity.class);
		IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		// A cancelled capture must not reach the game at all, but the screen still has to finish.
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		assertTrue(NativeGame.calls().isEmpty());
		assertTrue(camera.isFinishing());
	}

	/** The gallery's side: one picked image, by its file path, or under "cloud" by its name alone. */
	public static class PickedImages extends ContentProvider {
		static File image;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cloud branch gives no DATA column, so a screen reading the image has to fall
			// back to opening it through openFile().
			boolean cloud = uri.getPath().startsWith("/cloud");
			MatrixCursor cursor = new MatrixCursor(new String[] {cloud ? MediaStore.Images.Media.DISPLAY_NAME : MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {image.getPath()});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPickedImageIsTurnedByItsExifScaledToCoverAndHandedOver() throws Exception {
		PickedImages.image = new File(main.getCacheDir(), "picked.jpg");
		writeHalves(PickedImages.image, 400, 200);
		ExifInterface exif = new ExifInterface(PickedImages.image.getPath());
		// ORIENTATION_ROTATE_90 turns the 400x200 picture, red on the left, into 200x400 with red
		// on top once it is read upright.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Robolectric.setupContentProvider(PickedImages.class, "picked");

		// Target 300x200: to cover it the upright 200x400 picture is scaled by 1.5 to 300x600, so
		// the saved picture keeps red in its upper part and blue in its lower part.
		cameraService.pickFromGallery(300, 200);
		GalleryActivity gallery = startedScreen(GalleryActivity.class);
		IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://picked/images/1")));

		Bitmap saved = BitmapFactory.decodeFile(new File(gallery.getExternalFilesDir(null), "camera.jpg").getPath());
		assertEquals(300, saved.getWidth());
		assertEquals(200, saved.getHeight());
		assertTrue(reddish(saved.getPixel(150, 20)));
		assertTrue(bluish(saved.getPixel(150, 180)));
		// 60000 is the 300x200 target in pixels; the pick is reported only after the
		// camera-took-picture call.
		assertEquals(Arrays.asList("notifyCameraTookPicture()",
				"notifySuccessfulPick(60000 pixels, 300, 200, 1.0, 0.0, 0.0, 0.0, false)"), NativeGame.calls());
		assertTrue(gallery.isFinishing());

		NativeGame.reset();
		// Same pick again, this time through the cloud path that gives only a display name, and
		// the expected calls are the same.
		cameraService.pickFromGallery(300, 200);
		GalleryActivity cloud = startedScreen(GalleryActivity.class);
		shadowOf(cloud).receiveResult(shadowOf(cloud).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://picked/cloud/1")));
		assertEquals(Arrays.asList("notifyCameraTookPicture()",
				"notifySuccessfulPick(60000 pixels, 300, 200, 1.0, 0.0, 0.0, 0.0, false)"), NativeGame.calls());
		assertTrue(cloud.isFinishing());
	}

	@Test
	public void aCancelledPickIsReportedOnlyToItsOwner() throws Exception {
		cameraService.pickFromGallery(300, 200);
		GalleryActivity gallery = startedScreen(GalleryActivity.class);
		shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("notifyPickingCancelled()"), NativeGame.calls());
		assertTrue(gallery.isFinishing());

		NativeGame.reset();
		PickedImages.image = new File(main.getCacheDir(), "picked.jpg");
		// Content that cannot be decoded as a picture is reported to the game as a cancelled pick.
		FileUtils.writeStringToFile(PickedImages.image, "not a picture");
		Robolectric.setupContentProvider(PickedImages.class, "picked");
		cameraService.pickFromGallery(300, 200);
		GalleryActivity unreadable = startedScreen(GalleryActivity.class);
		shadowOf(unreadable).receiveResult(shadowOf(unreadable).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/images/1")));
		assertEquals(Arrays.asList("notifyPickingCancelled()"), NativeGame.calls());
		assertTrue(unreadable.isFinishing());

		NativeGame.reset();
		// Built by hand with IS_OWNER false, the way the image picker opens the gallery, so its
		// cancel must not reach the game.
		Intent notOwned = new Intent(main, GalleryActivity.class).putExtra(GalleryActivity.IS_OWNER, false);
		GalleryActivity other = Robolectric.buildActivity(GalleryActivity.class, notOwned).setup().get();
		shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertEquals(Collections.emptyList(), NativeGame.calls());
	}

	private ActivityController<ImagePickerActivity> openPicker() {
		// Camera 0 faces back at 90 degrees and camera 1 faces front at 270 degrees; clearing
		// first drops camera info from earlier tests.
		CameraInfo back = new CameraInfo();
		back.facing = CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		CameraInfo front = new CameraInfo();
		front.facing = CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		// A 100x50 overlay of solid red is handed to the picker as an int array together with its
		// size.
		int[] overlay = new int[100 * 50];
		Arrays.fill(overlay, Color.RED);

		// 128 comes back as the overlay view's image alpha, and 300x200 as the size of the
		// handed-over picture.
		cameraService.openImagePicker(false, overlay, 100, 50, true, false, 128, true, 300, 200);

		Intent started = shadowOf(main).getNextStartedActivity();
		ActivityController<ImagePickerActivity> controller = Robolectric.buildActivity(ImagePickerActivity.class, started).setup();
		// The picker receives window focus here, as it would once its window is shown.
		controller.windowFocusChanged(true);
		return controller;
	}

	@Test
	public void thePickerShowsTheOverlayAndHandsOverTheTakenPicture() {
		ImagePickerActivity picker = openPicker().get();

		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertFalse(picker.mIsCurrentCameraFrontFacing);
		ImageView overlay = (ImageView) picker.findViewById(R.id.overlayImageView);
		assertEquals(100, picker.mOverlay.getWidth());
		assertEquals(128, overlay.getImageAlpha());
		float[] matrix = new float[9];
		overlay.getImageMatrix().getValues(matrix);
		// The overlay matrix scales from a 1024x768 frame to the view and has a negative x scale,
		// so the overlay is mirrored left to right.
		assertEquals(-overlay.getWidth() / 1024f, matrix[Matrix.MSCALE_X], 0.0001f);
		assertEquals(overlay.getHeight() / 768f, matrix[Matrix.MSCALE_Y], 0.0001f);

		picker.findViewById(R.id.btnTake).performClick();

		// The take button is disabled after one press, so a second press cannot take another
		// picture while the first is handed over.
		assertFalse(picker.findViewById(R.id.btnTake).isEnabled());
		// The -0.0 values come from the picker's own arithmetic and are part of the expected call
		// text.
		assertEquals(Arrays.asList("notifySuccessfulPick(60000 pixels, 300, 200, 1.0, -0.0, -0.0, 0.0, false)"),
				NativeGame.calls());
		// The service's transferred bitmap is cleared again once the game has been told.
		assertNull(cameraService.getTransferedBitmap());
		assertTrue(picker.isFinishing());
	}

	@Test
	public void aCameraThatCannotBeOpenedTakesNothingAndCanBeLeft() {
		// The static flag makes the camera fail to open; the finally block clears it, because it
		// would otherwise stay set for later tests.
		ShadowCameraDevice.busy = true;
		try {
			ImagePickerActivity picker = openPicker().get();
			picker.findViewById(R.id.btnTake).performClick();
			// With no camera open the take button stays enabled and nothing is reported; back
			// remains the way out.
			assertTrue(picker.findViewById(R.id.btnTake).isEnabled());
			picker.findViewById(R.id.btnBack).performClick();
			assertEquals(Arrays.asList("notifyPickingCancelled()"), NativeGame.calls());
		} finally {
			ShadowCameraDevice.busy = false;
		}
	}

	@Test
	public void backCancelsAndGalleryOpensThePickerOfTheGallery() {
		ImagePickerActivity picker = openPicker().get();
		picker.findViewById(R.id.btnGallery).performClick();
		IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
		// The picker opens the gallery as a non-owner with its own target size, so the gallery
		// leaves reporting to the picker.
		assertFalse(gallery.intent.getBooleanExtra(GalleryActivity.IS_OWNER, true));
		assertEquals(300, gallery.intent.getIntExtra(GalleryActivity.TARGET_SIZE_X, 0));
		shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
		// A cancelled gallery returns to the picker instead of closing it.
		assertFalse(picker.isFinishing());

		picker.findViewById(R.id.btnBack).performClick();
		assertEquals(Arrays.asList("notifyPickingCancelled()"), NativeGame.calls());
		assertTrue(picker.isFinishing());
	}

	/**
	 * Static and never reset, so event times keep rising across touches and across tests.
	 */
	private static long eventTime = 0;

	/**
	 * Each x in xs becomes a finger pointer with id equal to its index, all at y 200, so one call
	 * can describe one finger or two.
	 */
	private static MotionEvent touch(int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 200;
		}
		eventTime += 20;
		// Down time 0 and an event time 20 ms later than the last one; action and pointer count
		// come from the caller.
		return MotionEvent.obtain(0, eventTime, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/**
	 * Two fingers symmetric around x 160 move from 2*from apart to 2*to apart in ten moves;
	 * pinch(20, 150) spreads them from 40 to 300 pixels apart.
	 */
	private static void pinch(Activity activity, float from, float to) {
		activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 160 - from));
		// The shift puts pointer index 1 into the action, marking the second finger as the one
		// that went down or up.
		activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				160 - from, 160 + from));
		for (int step = 1; step <= 10; step++) {
			float half = from + (to - from) * step / 10;
			activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 160 - half, 160 + half));
		}
		activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				160 - to, 160 + to));
		activity.onTouchEvent(touch(MotionEvent.ACTION_UP, 160 - to));
	}

	@Test
	public void rotateTakesTheNextCameraAndAPinchZoomsWithinItsRange() {
		ImagePickerActivity picker = openPicker().get();
		picker.findViewById(R.id.btnRotate).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(picker.mIsCurrentCameraFrontFacing);

		Camera.Parameters parameters = picker.mCamera.getParameters();
		// The test camera gets zoom support with a range from 0 to 3, starting at 0, before any
		// pinch.
		parameters.set("zoom-supported", "true");
		parameters.set("max-zoom", "3");
		parameters.setZoom(0);
		picker.mCamera.setParameters(parameters);

		pinch(picker, 20, 150);
		// A spread from 40 to 300 pixels would go past the top of the range and stops at 3.
		assertEquals(3, picker.mCamera.getParameters().getZoom());
		pinch(picker, 150, 100);
		int zoom = picker.mCamera.getParameters().getZoom();
		assertTrue(zoom < 3);
		// Closing from 300 to 40 pixels drives the zoom down to the bottom of the range, 0.
		pinch(picker, 150, 20);
		assertEquals(0, picker.mCamera.getParameters().getZoom());
	}
}
