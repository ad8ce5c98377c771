package com.privotec.mobile.services;

import android.app.Activity;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.privotec.mobile.core.io.IOUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings, read once from assets/config.json. The "ads" object is kept apart as the
 * ads configuration; nested values are kept as their JSON text. A config.json on the remote
 * domain (s3CloudFrontDomain) overrides the bundled values once it has been loaded.
 */
@Singleton
public class ConfigurationService {

	static final String CONFIG_FILE = "config.json";
	static final String ADS_KEY = "ads";

	@Inject
	ApplicationService applicationService;

	@Inject
	Provider<S3Service> s3Service;

	/**
	 * Synchronized maps, as the remote configuration can be merged after startup while values are
	 * being read.
	 */
	private final Map<String, String> values = Collections.synchronizedMap(new HashMap<String, String>());
	private final Map<String, String> adsConfig = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Runs after the fields are injected, so applicationService is set; a missing or bad
	 * config.json only logs and leaves the maps empty.
	 */
	@Inject
	public void internalInit() {
		try {
			InputStream inputStream = applicationService.getContext().getAssets().open(CONFIG_FILE);
			try {
				merge(IOUtils.toString(inputStream));
			} finally {
				IOUtils.closeQuietly(inputStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void merge(String json) throws JSONException {
		JSONObject config = new JSONObject(json);
		// Keys are merged one by one, so a later merge overwrites only the keys it contains and
		// keeps the rest.
		for (Iterator<String> keys = config.keys(); keys.hasNext();) {
			String key = keys.next();
			if (ADS_KEY.equals(key)) {
				// A non-object "ads" value throws here, leaving the keys merged before it in
				// place.
				JSONObject ads = config.getJSONObject(key);
				for (Iterator<String> adsKeys = ads.keys(); adsKeys.hasNext();) {
					String adsKey = adsKeys.next();
					// Values are kept as text, e.g. the number 3 becomes "3" and an object its
					// JSON.
					adsConfig.put(adsKey, ads.get(adsKey).toString());
				}
			} else {
				values.put(key, config.get(key).toString());
			}
		}
	}

	public String get(String key) {
		return values.get(key);
	}

	public void set(String key, String value) {
		values.put(key, value);
	}

	public Map<String, String> getAdsConfig() {
		return adsConfig;
	}

	public boolean isLandscapeOrientation() {
		return "landscape".equals(get("orientation"));
	}

	public String getRootArtifactFQN() {
		return get("rootArtifact");
	}

	public boolean isLazyLoading() {
		return "yes".equals(get("lazyLoading"));
	}

	public boolean isInAppPurchaseDebug() {
		return "yes".equals(get("inAppPurchaseDebug"));
	}

	/**
	 * Asks for the remote configuration when a remote domain is set.
	 */
	public void setMainActivity(Activity mainActivity) {
		String domain = get("s3CloudFrontDomain");
		if (domain != null && !domain.isEmpty()) {
			// The file is fetched into the cache dir; its outcome comes back through fileLoaded or
			// fileDoesNotExists.
			s3Service.get().loadRemoteResource(CONFIG_FILE, getRemoteConfigFile().getAbsolutePath());
		}
	}

	private File getRemoteConfigFile() {
		return new File(applicationService.getCacheDir(), CONFIG_FILE);
	}

	/**
	 * The remote configuration's values go over the bundled ones.
	 */
	public void fileLoaded(String resource) {
		if (CONFIG_FILE.equals(resource)) {
			try {
				// A bad remote file keeps whatever keys were merged before the error.
				merge(FileUtils.readFileToString(getRemoteConfigFile()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Done is signalled even when the merge fails, so the wait for the remote
			// configuration ends.
			s3Service.get().remoteConfigurationUpdateDone();
		}
	}

	/**
	 * Without a remote configuration the bundled values stay.
	 */
	public void fileDoesNotExists(String resource) {
		if (CONFIG_FILE.equals(resource)) {
			s3Service.get().remoteConfigurationUpdateDone();
		}
	}
}
