package com.privotec.publishingsdk.socialgame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.services.SocialGameDelegate;
import com.privotec.publishingsdk.services.SocialGameService;

/**
 * The games service sign-in: its screen is started for result 1661, and the delegate hears
 * whether the player signed in. It is not started again while it is open or the player is signed in.
 */
public class SocialGameServiceImpl implements SocialGameService {
    public static final int REQUEST_SIGN_IN = 1661;
    static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private final PublishingSDKAppInfo mAppInfo;
    private final SocialGameDelegate mDelegate;
    private boolean mSignedIn;
    private boolean mSignInOpen;

    public SocialGameServiceImpl(PublishingSDKAppInfo appInfo, SocialGameDelegate delegate) {
        mAppInfo = appInfo;
        mDelegate = delegate;
    }

    @Override
    public void connect() {
        if (mSignedIn || mSignInOpen) {
            return;
        }
        try {
            mAppInfo.getActivity().startActivityForResult(new Intent(SIGN_IN_ACTION), REQUEST_SIGN_IN);
            // Set only once the start succeeded, so a missing sign-in screen leaves connect() free
            // to try again.
            mSignInOpen = true;
        } catch (ActivityNotFoundException e) {
            mDelegate.onSignInFailed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, whatever its request code, ends the open state and resets the signed-in
        // state. Only REQUEST_SIGN_IN with RESULT_OK counts as signed in.
        mSignInOpen = false;
        mSignedIn = requestCode == REQUEST_SIGN_IN && resultCode == Activity.RESULT_OK;
        if (mSignedIn) {
            mDelegate.onSignInSucceeded();
        } else {
            mDelegate.onSignInFailed();
        }
    }
}
