/*
 * Each test builds the app anew with FreshApp.start and gets the service under test from its
 * injector. Where persistence is checked, a second start stands in for a restart. The JVM default
 * locale is saved when the test object is built and restored after each test, since the language
 * tests set it.
 */
package com.privotec.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * User data, key-value storage, language and the notification centre.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest {

	private final Locale deviceLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(deviceLocale);
	}

	@Test
	public void userDataIsSavedAndReadBackByAFreshService() throws Exception {
		UserDataService userData = FreshApp.start().getInstance(UserDataService.class);
		assertNull(userData.get("score"));
		assertTrue(userData.getAll().isEmpty());

		userData.put("score", "12");
		// The third argument files the value under "wallet". It is read back only with that same
		// argument, not with another one and not as a plain key.
		userData.put("gold", "3", "wallet");
		userData.put("gone", "x");
		// Removed before save, so the reload does not see it.
		userData.remove("gone");
		userData.save();

		// The second start reads back what save wrote.
		UserDataService fresh = FreshApp.start().getInstance(UserDataService.class);
		assertEquals("12", fresh.get("score"));
		assertEquals("3", fresh.get("gold", "wallet"));
		assertNull(fresh.get("gold", "score"));
		assertNull(fresh.get("wallet"));
		assertNull(fresh.get("gone"));
	}

	@Test
	public void keyValueStorageFlushesToSharedPreferences() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		KeyValueStorage storage = FreshApp.start().getInstance(KeyValueStorage.class);
		storage.setMainActivity(activity);
		SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);

		assertTrue(storage.writeKeyValue("level", "4"));
		// writeKeyValue returns true, yet hasKey is still false right after. The loop waits up to
		// 50 × 100 ms, five seconds, for the key to reach the shared preferences; after that it
		// reads back.
		assertFalse(storage.hasKey("level"));
		for (int i = 0; i < 50 && !prefs.contains("level"); i++) {
			Thread.sleep(100);
		}
		assertEquals("4", storage.readKeyValue("level"));
		assertTrue(storage.hasKey("level"));
		assertEquals("Game", storage.getApplicationName());

		// Unlike the write, the deletion shows at once.
		assertTrue(storage.deleteKeyValue("level"));
		assertFalse(storage.hasKey("level"));
		assertNull(storage.readKeyValue("level"));
	}

	@Test
	public void storedLanguageOverridesTheDeviceLocale() throws Exception {
		Locale.setDefault(new Locale("de", "AT"));
		Injector injector = FreshApp.start();
		LanguageService language = injector.getInstance(LanguageService.class);
		// With nothing stored, the language of the device locale is used: de from de_AT.
		assertEquals("de", language.getPreferredLanguage());

		injector.getInstance(UserDataService.class).put("preferred_language", "fr_FR");
		// A preferred_language stored in user data wins at once on the same service, cut down to
		// its language part, fr.
		assertEquals("fr", language.getPreferredLanguage());
	}

	@Test
	public void i18nKeepsSupportedLanguagesAndAppliesThem() throws Exception {
		Locale.setDefault(new Locale("iw", "IL"));
		I18nService i18n = FreshApp.start().getInstance(I18nService.class);
		// The device reports Hebrew under the code iw, and the service gives it as he.
		assertEquals("he", i18n.currentLanguage());

		final Map<String, String> applied = new HashMap<String, String>();
		i18n.applyProperties(new RuntimeService() {
			@Override
			public void putProperty(String key, String value) {
				applied.put(key, value);
			}
		});
		// applyProperties hands the language and the country to the runtime as two separate
		// properties.
		assertEquals("he", applied.get("language"));
		assertEquals("IL", applied.get("country"));

		Locale.setDefault(Locale.FRANCE);
		// French is not among the kept languages, so a fresh service falls back to en.
		assertEquals("en", FreshApp.start().getInstance(I18nService.class).currentLanguage());
	}

	@Test
	public void observersGetThePostsOfTheirNameUntilRemoved() throws Exception {
		NotificationService notifications = FreshApp.start().getInstance(NotificationService.class);
		final List<NotificationService.Notification> received = new ArrayList<NotificationService.Notification>();
		Observer observer = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				received.add((NotificationService.Notification) data);
			}
		};
		notifications.addObserver(observer, "levelDone");
		Object payload = new Object();

		notifications.postNotification("levelDone", payload);
		// A post under another name does not reach this observer.
		notifications.postNotification("other");
		assertEquals(1, received.size());
		assertEquals("levelDone", received.get(0).name);
		// The observer receives a Notification carrying the posted name and the very payload
		// object.
		assertSame(payload, received.get(0).object);

		notifications.removeObserver(observer, "levelDone");
		notifications.postNotification("levelDone");
		// After removal, the observer hears nothing more under that name.
		assertEquals(1, received.size());
	}
}
