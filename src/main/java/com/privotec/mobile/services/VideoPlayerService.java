/*
 * Singleton holder for the main Activity and the Activity class used to play video, each set
 * through its own setter and kept until it is replaced.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class VideoPlayerService {

    @Inject
    ApplicationService applicationService;

    Activity mainActivity;
    Class<? extends Activity> playerActivityClass;


    public void initAndPlay(String url) {}

    public void setMainActivity(final Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setPlayerActivityClass(final Class<? extends Activity> playerActivityClass) {
        this.playerActivityClass = playerActivityClass;
    }
}
