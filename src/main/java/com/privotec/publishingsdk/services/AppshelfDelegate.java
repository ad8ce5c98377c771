package com.privotec.publishingsdk.services;

/**
 * The app's side of the app shelf.
 */
public interface AppshelfDelegate {
    void onStartAnimationEnded();

    void onPlaySound(String filename);
}
