/*
 * Abstract contract for one analytics backend. It has a start and stop pair bound to an activity,
 * screen views, and events carrying zero to three fixed key-value pairs or parallel key and value
 * lists. Each event can be marked as timed, and endTimedEvent later ends a timed event, identified
 * by its name.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import java.util.List;

/**
 * One analytics backend, as AnalyticsService drives it.
 */
public abstract class IAnalyticsInterface {

    public abstract void start( String id, Activity mainActivity );

    public abstract void stop( Activity mainActivity );

    public abstract void sendView( String screenName );

    public abstract void logEvent( String eventName, boolean isTimed );

    public abstract void logEventWithParam( String eventName, String key, String value, boolean isTimed );

    public abstract void logEventWithParam2( String eventName, String key1, String value1, String key2,
            String value2, boolean isTimed );

    public abstract void logEventWithParam3( String eventName, String key1, String value1, String key2,
            String value2, String key3, String value3, boolean isTimed );

    /**
     * Keys and values are two separate lists, so a key is matched with the value at the same
     * position.
     */
    public abstract void logEventWithParams( String eventName, List<String> keys, List<String> values,
            boolean isTimed );

    public abstract void endTimedEvent( String eventName );
}
