package com.privotec.publishingsdk.services;

/**
 * What the app hears of the games service sign-in.
 */
public interface SocialGameDelegate {
    /**
     * SocialGameServiceImpl also calls onSignInFailed when the sign-in screen cannot be started.
     */
    void onSignInSucceeded();

    void onSignInFailed();
}
