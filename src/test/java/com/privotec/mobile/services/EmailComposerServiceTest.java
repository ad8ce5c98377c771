/*
 * Checks the mail service under Robolectric against a real Cocos2dxActivity, whose GL renderer
 * serves as the screenshot source. Each test calls sendMail, then reads back the ACTION_SEND
 * intent that the service wraps in a chooser. A file given by path is sent as is. An empty path
 * makes the service save a screenshot into the public Pictures directory, which also receives
 * gallery saves. The chooser is started from the mail thread, so tests poll the main looper
 * through chooser() rather than asserting right after sendMail.
 */
package com.privotec.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmailComposerServiceTest {

	/**
	 * The activity whose started intents are read back and whose decor view width sets the
	 * expected screenshot sizes.
	 */
	private Cocos2dxActivity main;
	private EmailComposerService mail;
	/**
	 * Public Pictures directory: screenshots taken for mails without an attachment and gallery
	 * saves land here, and the gallery test counts its entries.
	 */
	private File pictures;

	@Before
	public void startApp() throws Exception {
		// FreshApp.start must run first so the service comes from this test's injector and not one
		// left behind by an earlier test.
		mail = FreshApp.start().getInstance(EmailComposerService.class);
		main = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		mail.setMainActivity(main);
		// The renderer is reached through the activity's private GL view by reflection and handed
		// to the service as its TakeScreenShotInterface.
		Object glView = ReflectionHelpers.getField(main, "mGLSurfaceView");
		mail.setScreenShotInterface(ReflectionHelpers.<TakeScreenShotInterface>callInstanceMethod(glView, "getRenderer"));
		// Storage must report mounted before the Pictures directory is asked for. mkdirs makes the
		// directory exist, so the later list() calls return an array and not null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
	}

	/** Waits for the mail thread to start the chooser on the UI thread. */
	private Intent chooser() throws InterruptedException {
		// Up to 100 rounds of 50 ms, about five seconds, idling the main looper each round so work
		// the mail thread posted gets to run.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(main).getNextStartedActivity();
			if (started != null) {
				assertEquals(Intent.ACTION_CHOOSER, started.getAction());
				// The chooser carries the actual send intent in EXTRA_INTENT, and that inner
				// intent is what the tests inspect.
				return started.getParcelableExtra(Intent.EXTRA_INTENT);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no chooser");
	}

	private static File writePicture(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// A 40x30 PNG, so a width of 40 after sending shows the attachment was left unchanged.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	@Test
	public void aMailCarriesTheGivenAttachment() throws Exception {
		File attachment = writePicture(new File(main.getCacheDir(), "drawing.png"));

		// The HTML body is expected back as the plain text "Look at this", so the tags are turned
		// into styling and not kept as characters.
		mail.sendMail("kid@example.org", "My drawing", "<b>Look</b> at this", attachment.getPath(), 0, 0, 100, 100, true);

		Intent send = chooser();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("kid@example.org", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("My drawing", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Look at this", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertEquals(Uri.fromFile(attachment), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Still 40 wide even though the call asked for a 100x100 area: an attachment is not
		// replaced by a screenshot.
		assertEquals(40, BitmapFactory.decodeFile(attachment.getPath()).getWidth());

		File notes = new File(main.getCacheDir(), "notes.txt");
		Files.write(notes.toPath(), "Hello".getBytes());
		// A non-image attachment is also passed by file URI, and its bytes stay "Hello".
		mail.sendMail("kid@example.org", "Notes", "Body", notes.getPath(), 0, 0, 100, 100, true);
		assertEquals(Uri.fromFile(notes), chooser().getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Hello", new String(Files.readAllBytes(notes.toPath())));
	}

	@Test
	public void withoutAttachmentAMailCarriesAScreenshotOfTheAskedPart() throws Exception {
		// Empty attachment path with area 0,0,50,50: the expected width is half the decor view
		// width, so 50 acts as a percentage here. A 480-wide screen would give a 240-wide shot.
		mail.sendMail("kid@example.org", "Screen", "Body", "", 0, 0, 50, 50, true);

		Intent send = chooser();
		File shot = new File(pictures, "PrivoTecScreenShot.jpg");
		assertEquals(Uri.fromFile(shot), send.getParcelableExtra(Intent.EXTRA_STREAM));
		int screenWidth = main.getWindow().getDecorView().getWidth();
		assertEquals(screenWidth / 2, BitmapFactory.decodeFile(shot.getPath()).getWidth());

		// A null attachment with the last flag false yields no stream at all, neither a file nor a
		// screenshot.
		mail.sendMail("kid@example.org", "No picture", "Body", null, 0, 0, 50, 50, false);
		assertNull(chooser().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void screenshotsAndPicturesGoToThePhotoGallery() throws Exception {
		// The "shot" subdirectory does not exist yet, so a true result here means takeScreenShot
		// creates missing parent directories.
		File shot = new File(main.getCacheDir(), "shot/screen.jpg");
		assertTrue(mail.takeScreenShot(shot.getPath(), 0, 0, 100, 100));
		assertEquals(main.getWindow().getDecorView().getWidth(), BitmapFactory.decodeFile(shot.getPath()).getWidth());

		File picture = writePicture(new File(main.getCacheDir(), "picture.png"));
		// The path form moves the file: the source disappears and Pictures holds exactly one
		// entry, so this test expects Pictures to start empty.
		mail.saveToPhotoGallery(picture.getPath());
		assertFalse(picture.exists());
		assertEquals(1, pictures.list().length);

		// Waits over a second before the second save, and the count of two below needs the two
		// saves to end up as separate files.
		Thread.sleep(1100);
		// The area form saves a screenshot without blocking, so the loop polls for up to about
		// five seconds for the second entry.
		mail.saveToPhotoGallery(0, 0, 100, 100);
		for (int i = 0; i < 100 && pictures.list().length < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(2, pictures.list().length);
	}

	@Test
	public void htmlContentsComeFromTheAssets() throws Exception {
		// Contents are read from the app's assets, and the bundled config.json is expected to hold
		// a "store" key. A missing asset gives null instead of throwing.
		String config = mail.getHTMLContents("config.json");
		assertTrue(config.contains("\"store\""));
		assertNull(mail.getHTMLContents("missing.html"));
	}
}
