/*
 * Sends analytics events to the Flurry SDK and mirrors each one to logcat under the tag Analytics.
 * Each logEvent variant packs its name/value pairs into two parallel lists and hands them to
 * logEventWithParams, which builds the parameter map and the log line. start opens the Flurry
 * session with the application context, and stop ends it. Every public method except stop catches
 * any Exception and only prints its stack trace, so those failures never reach the caller.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsFlurryService extends IAnalyticsInterface {

    /**
     * Formats the pairs for the debug line only, e.g. keys [a,b] and values [1,2] give " 'a'='1';
     * 'b'='2';". Lists of unequal length give an empty string rather than a partial listing.
     */
    private String paramsToString( List<String> keys, List<String> values ) {
        if ( keys.size() != values.size() ) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();

        if ( keys.size() > 0 ) {
            for ( int i = 0; i < keys.size(); i++ ) {
                stringBuilder.append( " '" ).append( keys.get( i ) ).append( "'='" ).append( values.get( i ) )
                        .append( "';" );
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public void start( String key, Activity mainActivity ) {
        try {
            FlurryAgent.setLogEvents( true );
            FlurryAgent.onStartSession( mainActivity.getApplicationContext(), key );
            FlurryAgent.setLogEvents( true );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendView( String pageName ) {
        try {
            // The page name is not forwarded; Flurry only counts a page view here.
            FlurryAgent.onPageView();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEvent( String eventName, boolean timed ) {
        try {
            // Empty lists keep a single path through logEventWithParams; with no keys, the log
            // line leaves out the Params part.
            List<String> params = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            logEventWithParams( eventName, params, values, timed );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEventWithParam( String eventName, String paramName, String value, boolean timed ) {
        try {
            List<String> params = new ArrayList<String>();
            params.add( paramName );
            List<String> values = new ArrayList<String>();
            values.add( value );
            logEventWithParams( eventName, params, values, timed );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEventWithParam2( String eventName, String paramName1, String value1, String paramName2,
            String value2, boolean timed ) {

        try {
            List<String> params = new ArrayList<String>();
            params.add( paramName1 );
            params.add( paramName2 );
            List<String> values = new ArrayList<String>();
            values.add( value1 );
            values.add( value2 );
            logEventWithParams( eventName, params, values, timed );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEventWithParam3( String eventName, String paramName1, String value1, String paramName2,
            String value2, String paramName3, String value3, boolean timed ) {
        try {
            List<String> params = new ArrayList<String>();
            params.add( paramName1 );
            params.add( paramName2 );
            params.add( paramName3 );
            List<String> values = new ArrayList<String>();
            values.add( value1 );
            values.add( value2 );
            values.add( value3 );
            logEventWithParams( eventName, params, values, timed );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEventWithParams( String eventName, List<String> keys, List<String> values, boolean timed ) {
        try {
            Map<String,String> map = new HashMap<String,String>();
            for ( int i = 0; i < keys.size(); i++ ) {
                // Only the first ten pairs reach Flurry, although the later ones still appear in
                // the log line through paramsToString. A key repeated among those ten keeps the
                // value of its last occurrence, since HashMap.put overwrites.
                if ( i < 10 ) {
                    map.put( keys.get( i ), values.get( i ) );
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append( "Analytics event: '" ).append( eventName ).append( "'; Timed: " ).append( timed );
            if ( keys.size() > 0 ) {
                sb.append( "; Params: " ).append( paramsToString( keys, values ) );
            }
            Log.d( "Analytics", sb.toString() );
            // With timed set to true, Flurry keeps the event open until endTimedEvent is called
            // with the same name.
            FlurryAgent.logEvent( eventName, map, timed );
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    @Override
    public void endTimedEvent( String eventName ) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append( "Analytics end timed event: '" ).append( eventName ).append( "'" );
            Log.d( "Analytics", sb.toString() );
            FlurryAgent.endTimedEvent( eventName );
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    @Override
    public void stop( Activity mainActivity ) {
        // This call is not wrapped in try/catch, so a failure here propagates to the caller.
        FlurryAgent.onEndSession( mainActivity.getApplicationContext() );
    }

}
