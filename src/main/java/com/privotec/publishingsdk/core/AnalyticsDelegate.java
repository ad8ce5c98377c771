package com.privotec.publishingsdk.core;

import java.util.Map;

/**
 * The app's analytics, as the SDK reports to it.
 */
public interface AnalyticsDelegate {
    void init(String appKey);

    /**
     * House ad events are sent with timed set to false.
     */
    void logEvent(String event, Map<String, String> params, boolean timed);

    void endLogEvent(String event, Map<String, String> params);

    void endSession();
}
