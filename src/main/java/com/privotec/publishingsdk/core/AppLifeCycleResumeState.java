package com.privotec.publishingsdk.core;

/**
 * How the app comes back: after a short pause, as a new session, or as a restart.
 */
public enum AppLifeCycleResumeState {
    RESUME,
    NEW_SESSION,
    /**
     * The first resume of each run is always RESTART_APP.
     */
    RESTART_APP
}
