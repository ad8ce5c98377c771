/*
 * Drives the app rater the way the app launches it, and checks when its dialog appears and what
 * its buttons do. Launch counts come from repeated started() calls, and elapsed days from
 * advancing Robolectric's system clock, so the tests depend on the order of calls. The store page
 * is checked through the next started activity and the gate call through NativeGame.calls(), for
 * both Google Play and Amazon.
 */
package com.privotec.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.google.inject.Injector;

import java.time.Duration;
import java.util.Arrays;

import nativegame.NativeGame;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppRaterServiceTest {

	private Injector injector;
	private Cocos2dxActivity main;
	private AppRaterService rater;

	@Before
	public void launchApp() throws Exception {
		injector = FreshApp.start();
		main = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		injector.getInstance(AppLauncherService.class).setMainActivity(main);
		rater = injector.getInstance(AppRaterService.class);
		// With these values the first launch shows nothing. After two days the second launch still
		// shows nothing, and the third shows the prompt.
		rater.setParams("com.example.game", 1, 3, 2);
		rater.setTextParams("Enjoying the game?", "Rate us", "Rate", "Later");
		// Off here, so the day and launch conditions apply. Two tests switch it on to get the
		// prompt at once.
		rater.setRateAlways(false);
	}

	/** A launch as the app makes it, setMainActivity then start(): the dialog that it brought up, or null. */
	private Dialog started() {
		// Reset so that a dialog from an earlier launch is not mistaken for this one.
		ShadowDialog.reset();
		// The activity's private mHandler is read by reflection, to pass the same handler the app
		// would.
		Handler handler = ReflectionHelpers.getField(main, "mHandler");
		rater.setMainActivity(main, handler, injector.getInstance(ApplicationService.class),
				injector.getInstance(ConfigurationService.class));
		rater.start();
		// Idling the main looper runs whatever start() posted, such as showing the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static Button button(View view, String text) {
		// A depth-first search of the view tree for a Button whose text matches exactly. It
		// returns null when none does, so click throws on a missing button.
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void click(Dialog dialog, String text) {
		button(dialog.getWindow().getDecorView(), text).performClick();
	}

	private static void waitDays(int days) {
		ShadowSystemClock.advanceBy(Duration.ofDays(days));
	}

	@Test
	public void thePromptComesAfterTheDaysAndLaunchesAndNotWithinTheReminderDays() {
		assertNull(started());
		waitDays(2);
		assertNull(started());
		Dialog dialog = started();
		assertNotNull(dialog);

		// Later closes the dialog. Per the assertions, it then holds the prompt back for three
		// launches, until three more days have passed.
		click(dialog, "Later");
		assertFalse(dialog.isShowing());
		assertNull(started());
		assertNull(started());
		assertNull(started());
		waitDays(3);
		assertNotNull(started());
	}

	@Test
	public void withoutNetworkThereIsNoPrompt() {
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, no prompt appears and the conditions count as unmet, even with
		// rateAlways set and the days passed.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		waitDays(2);
		rater.setRateAlways(true);
		assertNull(started());
		assertFalse(rater.ratingConditionsHaveBeenMet());
	}

	@Test
	public void rateOpensTheStorePageWhenTheGatePassesAndNeverPromptsAgain() {
		main.startAnalytics();
		// Cleared after startAnalytics, so the only event left is the rater's own.
		FlurryAgent.getEvents().clear();
		assertNull(started());
		waitDays(2);
		assertNull(started());
		Dialog dialog = started();

		click(dialog, "Rate");

		String page = "https://play.google.com/store/apps/details?id=com.example.game";
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(page, store.getDataString());
		// The gate is shown with the store URL. Since the gate passes here, the ACTION_VIEW intent
		// for that page is started.
		assertEquals(Arrays.asList("displayGateBeforeRateUs(" + page + ")"), NativeGame.calls());
		assertEquals(Arrays.asList("App Rater Google Play {App Name=com.example.game}"), FlurryAgent.getEvents());
		assertFalse(dialog.isShowing());

		waitDays(5);
		// Once the user has rated, no prompt comes back on four launches, even five days later.
		for (int launch = 0; launch < 4; launch++) {
			assertNull(started());
		}
	}

	@Test
	public void amazonsPageStaysClosedWhenTheGateRefuses() {
		injector.getInstance(ConfigurationService.class).set("store", "amazon");
		// The "amazon" store setting switches to the Amazon URL. The refusing gate still receives
		// that URL, but no activity is started.
		NativeGame.gatePassed = false;
		rater.setRateAlways(true);

		click(started(), "Rate");

		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(Arrays.asList("displayGateBeforeRateUs(http://www.amazon.com/gp/mas/dl/android?p=com.example.game)"),
				NativeGame.calls());
	}
}
