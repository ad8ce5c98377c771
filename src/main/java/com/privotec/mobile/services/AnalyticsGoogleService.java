/*
 * Sends analytics to Google Analytics through a Tracker obtained in start, so start must run
 * before any other call; until then mTracker is null. Untimed events go out at once as one
 * sendEvent per name/value pair. Timed events are held in hashMap, keyed by event name with a
 * start time for each pair, until endTimedEvent turns them into timing hits. stop does nothing, so
 * pending timed events stay in the map.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnalyticsGoogleService extends IAnalyticsInterface {

    private GoogleAnalytics mInstance;
    private Tracker mTracker;
    /**
     * Holds the pending timed events. Each entry has one record per parameter, or a single record
     * with null key and value when the event had no parameters. An entry lasts from the timed log
     * call until endTimedEvent removes it.
     */
    private HashMap<String, List<eventData>> hashMap = new HashMap<String, List<eventData>>();

    public AnalyticsGoogleService() {

    }

    @Override
    public void start( String id, Activity mainActivity ) {
        mInstance = GoogleAnalytics.getInstance( mainActivity );
        this.mTracker = mInstance.getTracker( id );
    }

    @Override
    public void stop( Activity mainActivity ) {

    }

    @Override
    public void sendView( String screenName ) {
        mTracker.sendView( screenName );
    }

    @Override
    public void logEvent( String event, boolean isTimed ) {
        if ( isTimed ) {
            // Logging the same timed event again drops its earlier start time, so the timing is
            // measured from the latest call.
            hashMap.remove( event );
            List<eventData> listEventData = new ArrayList<eventData>();
            listEventData.add( new eventData( null, null, System.currentTimeMillis() ) );
            hashMap.put( event, listEventData );
        } else {
            mTracker.sendEvent( event, null, null, 1L );
        }
    }

    @Override
    public void logEventWithParam( String event, String key, String value, boolean isTimed ) {
        if ( isTimed ) {
            hashMap.remove( event );
            List<eventData> listEventData = new ArrayList<eventData>();
            listEventData.add( new eventData( key, value, System.currentTimeMillis() ) );
            hashMap.put( event, listEventData );
        } else {
            mTracker.sendEvent( event, key, value, 1L );
        }
    }

    @Override
    public void logEventWithParam2( String event, String key1, String value1, String key2, String value2,
            boolean isTimed ) {
        if ( isTimed ) {
            hashMap.remove( event );
            List<eventData> listEventData = new ArrayList<eventData>();
            listEventData.add( new eventData( key1, value1, System.currentTimeMillis() ) );
            listEventData.add( new eventData( key2, value2, System.currentTimeMillis() ) );
            hashMap.put( event, listEventData );
        } else {
            mTracker.sendEvent( event, key1, value1, 1L );
            // Only the first hit of a call carries value 1 and the extra pairs send 0, so summed
            // event values grow by 1 per call, not per pair.
            mTracker.sendEvent( event, key2, value2, 0L );
        }
    }

    @Override
    public void logEventWithParam3( String event, String key1, String value1, String key2, String value2, String key3,
            String value3, boolean isTimed ) {
        if ( isTimed ) {
            hashMap.remove( event );
            List<eventData> listEventData = new ArrayList<eventData>();
            listEventData.add( new eventData( key1, value1, System.currentTimeMillis() ) );
            listEventData.add( new eventData( key2, value2, System.currentTimeMillis() ) );
            listEventData.add( new eventData( key3, value3, System.currentTimeMillis() ) );
            hashMap.put( event, listEventData );
        } else {
            mTracker.sendEvent( event, key1, value1, 1L );
            mTracker.sendEvent( event, key2, value2, 0L );
            mTracker.sendEvent( event, key3, value3, 0L );
        }
    }

    @Override
    public void logEventWithParams( String event, List<String> keys, List<String> values, boolean isTimed ) {
        if ( isTimed ) {
            hashMap.remove( event );
            List<eventData> listEventData = new ArrayList<eventData>();
            // keys and values are read at the same index, so values needs at least as many entries
            // as keys.
            for ( int i = 0; i < keys.size(); i++ ) {
                listEventData.add( new eventData( keys.get( i ), values.get( i ), System.currentTimeMillis() ) );
            }
            hashMap.put( event, listEventData );
        } else {
            for ( int i = 0; i < keys.size(); i++ ) {
                // Unlike the fixed-arity variants, every pair here sends value 1, so a call with
                // three pairs adds 3 to the event value.
                mTracker.sendEvent( event, keys.get( i ), values.get( i ), 1L );
            }
        }
    }

    @Override
    public void endTimedEvent( String event ) {
        long endTime = System.currentTimeMillis();
        List<eventData> listEventData = hashMap.get( event );
        if ( listEventData != null ) {
            for ( int i = 0; i < listEventData.size(); i++ ) {
                // Each pair is timed from its own start stamp; e.g. a start at 10000 and an end at
                // 12500 send 2500 ms.
                long durationTime = endTime - listEventData.get( i ).m_startTime;
                // Durations of zero or less, or of one hour (3600000 ms) or more, are skipped, so
                // a timed event left open for an hour or longer sends nothing.
                if ( durationTime > 0l && durationTime < 3600000l ) {
                    mTracker.sendTiming( event, durationTime, listEventData.get( i ).m_key, listEventData.get( i ).m_value );
                }
            }
        }
        // The entry is removed even when no hit was sent, so a second end call for the same name
        // does nothing.
        hashMap.remove( event );
    }

}
