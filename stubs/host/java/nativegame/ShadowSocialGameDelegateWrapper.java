package nativegame;

import com.privotec.mobile.services.SocialGameDelegateWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's side of SocialGameDelegateWrapper (see NativeGame).
 */
@Implements(SocialGameDelegateWrapper.class)
public class ShadowSocialGameDelegateWrapper {

	@Implementation
	protected void onSignInSucceeded() {
		NativeGame.record("onSignInSucceeded");
	}

	@Implementation
	protected void onSignInFailed() {
		NativeGame.record("onSignInFailed");
	}
}
