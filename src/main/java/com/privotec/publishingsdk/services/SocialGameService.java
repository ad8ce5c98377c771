/*
 * Starts the games service sign-in and takes the result from its sign-in screen.
 */
package com.privotec.publishingsdk.services;

import android.content.Intent;

/**
 * The games service sign-in.
 */
public interface SocialGameService {
    void connect();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
