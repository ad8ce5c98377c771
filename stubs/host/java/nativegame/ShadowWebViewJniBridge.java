package nativegame;

import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.di.DI;
import com.privotec.mobile.services.webview.WebViewJniBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's side of WebViewJniBridge (see NativeGame): it takes every link but http and
 * https ones, and its design resolution follows the configured orientation.
 */
@Implements(WebViewJniBridge.class)
public class ShadowWebViewJniBridge {

	@Implementation
	protected boolean shouldOverrideUrlLoading(String scheme, String[] keys, String[] values) {
		NativeGame.record("shouldOverrideUrlLoading", scheme, keys, values);
		return !"http".equals(scheme) && !"https".equals(scheme);
	}

	@Implementation
	protected void onWebViewClosed(String soundFile, boolean playClick) {
		NativeGame.record("onWebViewClosed", soundFile, playClick);
	}

	private static boolean landscape() {
		return DI.getRootInjector().getInstance(ConfigurationService.class).isLandscapeOrientation();
	}

	@Implementation
	protected float getDesignResolutionWidth() {
		return landscape() ? 1024 : 768;
	}

	@Implementation
	protected float getDesignResolutionHeight() {
		return landscape() ? 768 : 1024;
	}
}
