package com.privotec.publishingsdk.banners;

/**
 * Hears that the banners configuration changed; isRunning is false the first time in the run.
 */
public interface BannersConfigurationDelegate {
    /**
     * Called after every fetch, whether it succeeded or not.
     */
    void onConfigurationUpdate(boolean isRunning);
}
