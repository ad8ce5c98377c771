package com.privotec.publishingsdk.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered services how the app resumes: the first resume of the run restarts the
 * app, and after a pause the time away decides between a plain resume, a new session and a
 * restart. The services hear it latest registered first, so the services that build on the
 * configuration fetcher (registered first) have started their new session before it fetches.
 */
public class AppLifeCycleMgr {
    private final List<AppLifeCycleDelegate> mDelegates = new ArrayList<>();
    /**
     * Defaults: 5 minutes away starts a new session and 60 minutes restarts. setConfigParams can
     * change both.
     */
    private long mSecondsToNewSession = 5 * 60;
    private long mSecondsBeforeRestart = 60 * 60;
    private boolean mResumedOnce = false;
    private long mPausedAtMillis = -1;

    public void register(AppLifeCycleDelegate delegate) {
        mDelegates.add(delegate);
    }

    public void setConfigParams(long secondsToNewSession, long secondsBeforeRestart) {
        mSecondsToNewSession = secondsToNewSession;
        mSecondsBeforeRestart = secondsBeforeRestart;
    }

    public void onResume() {
        AppLifeCycleResumeState state = AppLifeCycleResumeState.RESUME;
        if (!mResumedOnce) {
            mResumedOnce = true;
            state = AppLifeCycleResumeState.RESTART_APP;
        } else if (mPausedAtMillis >= 0) {
            // Whole seconds, rounded down: 299.9 s away counts as 299, still a plain resume.
            long secondsAway = (System.currentTimeMillis() - mPausedAtMillis) / 1000;
            if (secondsAway >= mSecondsBeforeRestart) {
                state = AppLifeCycleResumeState.RESTART_APP;
            } else if (secondsAway >= mSecondsToNewSession) {
                state = AppLifeCycleResumeState.NEW_SESSION;
            }
        }
        // Cleared so that a later resume without a pause is not measured from an old pause.
        mPausedAtMillis = -1;
        for (int i = mDelegates.size() - 1; i >= 0; i--) {
            mDelegates.get(i).onResume(state);
        }
    }

    public void onPaused() {
        mPausedAtMillis = System.currentTimeMillis();
        // Iterates over a copy, so a delegate may register another during the pause.
        for (AppLifeCycleDelegate delegate : new ArrayList<>(mDelegates)) {
            delegate.onPaused();
        }
    }
}
