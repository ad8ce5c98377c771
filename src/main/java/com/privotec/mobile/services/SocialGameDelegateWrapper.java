package com.privotec.mobile.services;

import com.privotec.publishingsdk.services.SocialGameDelegate;

/**
 * Tells the native game whether the player signed in to the games service.
 */
public class SocialGameDelegateWrapper implements SocialGameDelegate {
	@Override
	public native void onSignInSucceeded();

	@Override
	public native void onSignInFailed();
}
