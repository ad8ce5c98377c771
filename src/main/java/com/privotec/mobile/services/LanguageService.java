/*
 * Returns a two-letter language code from the stored preferred_language value or, failing that,
 * the device locale, cutting longer values to two characters, e.g. en-US becomes en.
 */
package com.privotec.mobile.services;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Locale;

@Singleton
public class LanguageService {

	@Inject
	UserDataService userDataService;
	
	public String getPreferredLanguage() {
		String pl = userDataService.get("preferred_language");
		if (pl == null) {
			Locale locale = Locale.getDefault();
			pl = locale.getLanguage();
		}
		
		if (pl != null && pl.length() > 2) {
			pl = pl.substring(0, 2);
		}
		return pl;
	}
}
