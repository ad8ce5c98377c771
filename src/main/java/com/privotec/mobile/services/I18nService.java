/*
 * Picks the app language from the device locale, keeping it only when it is a supported code and
 * otherwise falling back to English, and publishes language and country into a RuntimeService.
 * internalInit carries @Inject, so the injector runs it after construction; on an instance built
 * without injection currentLanguage stays null.
 */
package com.privotec.mobile.services;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Locale;

@Singleton
public class I18nService {

	static String[] supportedLanguages = {"en", "he"};
	
	private String currentLanguage = null;
	
	/**
	 * Language is the value fixed at init, while country is read from the current default locale
	 * on each call.
	 */
	public void applyProperties(RuntimeService runtime) {
		Locale dl = Locale.getDefault();
		
		String language = currentLanguage();
		String country = dl.getCountry();
		
		runtime.putProperty("language", language);
		runtime.putProperty("country", country);
		
	}
	
	public String currentLanguage() {
		return currentLanguage;
	}
	
	@Inject 
	public void internalInit() {
		Locale dl = Locale.getDefault();
		currentLanguage = dl.getLanguage();
		//handle legacy hebrew
		if (currentLanguage.equals("iw")) {
			currentLanguage = "he";
		}
		
		boolean supported = false;
		// e.g. fr matches neither code and becomes en, while iw was already mapped to he and
		// matches.
		for (int i = 0 ; i < supportedLanguages.length ; i++) {
			if (supportedLanguages[i].equals(currentLanguage)) {
				supported = true;
			}
		}
		if (!supported) {
			currentLanguage = "en";
		}
	}
}
