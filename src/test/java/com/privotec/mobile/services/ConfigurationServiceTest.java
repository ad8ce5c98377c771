package com.privotec.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationServiceTest {

	@Test
	public void readsConfigJsonAndTakesOverrides() throws Exception {
		ConfigurationService config = FreshApp.start().getInstance(ConfigurationService.class);

		assertEquals("google", config.get("store"));
		assertNull(config.get("noSuchKey"));
		assertTrue(config.isLandscapeOrientation());
		assertFalse(config.isLazyLoading());

		Map<String, String> ads = config.getAdsConfig();
		assertNull(config.get("ads"));
		JSONArray providers = new JSONArray(ads.get("bannersProviders"));
		assertEquals("startapp", providers.getJSONObject(0).getString("provider"));

		config.set("orientation", "portrait");
		assertFalse(config.isLandscapeOrientation());
		assertEquals("portrait", config.get("orientation"));
	}
}
