package com.privotec.publishingsdk.core;

/**
 * A service that hears the app's resumes and pauses.
 */
public abstract class AppLifeCycleDelegate {
    public abstract void onResume(AppLifeCycleResumeState resumeState);

    /**
     * An optional hook that is empty by default; only onResume must be implemented.
     */
    public void onPaused() {
    }
}
