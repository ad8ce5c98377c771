package nativegame;

import com.privotec.mobile.services.PSDKBannersServiceDelegateJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's side of PSDKBannersServiceDelegateJni (see NativeGame).
 */
@Implements(PSDKBannersServiceDelegateJni.class)
public class ShadowPSDKBannersServiceDelegateJni {

	@Implementation
	protected void onBannerShown() {
		NativeGame.record("onBannerShown");
	}

	@Implementation
	protected void onBannerFailed() {
		NativeGame.record("onBannerFailed");
	}

	@Implementation
	protected void onBannerConfigurationUpdate() {
		NativeGame.record("onBannerConfigurationUpdate");
	}
}
