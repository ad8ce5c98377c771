/*
 * Checks the delayed busy indicator: busyIndicatorDelay is set to 0.5 before the service is
 * fetched and initialised with a live activity. A non-immediate show only becomes visible after
 * the delay, while show(true) is visible at once. A hide before the delay ends cancels the pending
 * show. Each check first idles the main looper so queued UI work has run before isShowing is read.
 */
package com.privotec.mobile.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.inject.Injector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogServiceTest {

	private ProgressDialogService busy;

	@Before
	public void startApp() throws Exception {
		Injector injector = FreshApp.start();
		// Set before the service is created and initialised, so whichever of those steps reads the
		// delay sees 0.5.
		injector.getInstance(ConfigurationService.class).set("busyIndicatorDelay", "0.5");
		busy = injector.getInstance(ProgressDialogService.class);
		busy.initService(Robolectric.buildActivity(Activity.class).setup().get());
	}

	private boolean showing() {
		shadowOf(Looper.getMainLooper()).idle();
		return busy.dialog.isShowing();
	}

	private void waitPastDelay() throws InterruptedException {
		// 1.2 seconds, comfortably longer than the configured delay.
		Thread.sleep(1200);
	}

	@Test
	public void showsAfterTheDelayOrAtOnce() throws Exception {
		busy.showProgressDialog(false);
		assertFalse(showing());
		waitPastDelay();
		assertTrue(showing());
		assertTrue(busy.isProgressDialogShown());

		busy.hideProgressDialog();
		assertFalse(showing());

		busy.showProgressDialog(true);
		// The immediate form needs no wait.
		assertTrue(showing());
	}

	@Test
	public void hiddenBeforeTheDelayNeverShows() throws Exception {
		busy.showProgressDialog(false);
		// The hide comes right after the show, before the delay has passed.
		busy.hideProgressDialog();
		waitPastDelay();
		assertFalse(showing());
		assertFalse(busy.isProgressDialogShown());
	}

	@Test
	public void comesBackAfterAPause() throws Exception {
		busy.showProgressDialog(true);
		assertTrue(showing());

		busy.pauseProgressDialog();
		assertFalse(showing());

		busy.resumeProgressDialogIfNeeded();
		// The check only comes after the wait, so it holds whether the resumed dialog appears at
		// once or after the delay.
		waitPastDelay();
		assertTrue(showing());
	}
}
