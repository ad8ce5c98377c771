/*
 * Guice-managed single entry point for analytics that forwards each call to one backend, either
 * the Flurry or the Google implementation, chosen when start runs. Before start has created that
 * backend, and again after stop clears it, every logging and view call is silently ignored.
 * setMainActivity has to come before start, because start and stop hand the stored activity to the
 * backend. The comma-separated form of logEventWithParams splits its input and trims it to at most
 * ten pairs before forwarding, while the list form passes its lists through unchanged.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Singleton
public class AnalyticsService {

    /**
     * Event names, parameter keys and values for callers to pass in. The backends receive them as
     * plain strings, unchanged.
     */
    public static String FLURRY_PARAM_PAGE_NUMBER = "Page Number";
    public static String FLURRY_EVENT_OWN_ADS_BUTTON_CLICKED = "Own Ads Button Clicked";
    public static String FLURRY_EVENT_TIMEZONE = "TimeZone";
    public static String FLURRY_EVENT_TIMEZONE_US = "TimeZoneUS";
    public static String FLURRY_PARAM_AD_IMAGE_NAME = "Ad Image Name";
    public static String FLURRY_PARAM_ZONE = "Zone";

    public static String FLURRY_EVENT_APPLICATION_SHELF_APP_STORE = "Application Shelf - Open App Store";
    public static String FLURRY_EVENT_APPLICATION_SHELF_INSTALLED = "Application Shelf - Open Installed App";
    public static String FLURRY_PARAM_APP_NUMBER = "App Number";
    public static String FLURRY_PARAM_APP_NAME = "App Name";

    public static String FLURRY_EVENT_TOTAL_INAPP_PURCHASE = "Total In-App Purchase";
    public static String FLURRY_EVENT_ON_PURCHASE = "On Purchase";
    public static String FLURRY_EVENT_INAPP_PURCHASE_PREFIX = "In-App Purchase";
    public static String FLURRY_EVENT_MULTIPLE_PURCHASE = "Multiple Purchase";
    public static String FLURRY_EVENT_INSTALLED_APPS_NUM = "Number Of Installed Apps";
    
    public static String FLURRY_PARAM_INAPP_ACTION = "Action";
    public static String FLURRY_PARAM_NUM_SESSION_ACTIVATION = "Game Session Number";
    
    public static String FLURRY_PARAM_SESSION_DURATION = "Session duration";
    
    public static String FLURRY_PARAM_LOCAL_TIME = "Local Time";
    public static String FLURRY_PARAM_TIME_DIFF_PURCHASES = "Time Diff Between purchases";
    
    public static String FLURRY_EVENT_SCENE_NAME_PREFIX = "Scene Name";
    public static String FLURRY_EVENT_SCENE_DURATION = "Scene Duration";
    
    public static String FLURRY_PARAM_GAME_DURATION = "Game duration";
    
    public static String FLURRY_EVENT_APP_RATER_GOOGLE = "App Rater Google Play";
    public static String FLURRY_EVENT_APP_RATER_AMAZON = "App Rater Amzon";

    public static String FLURRY_VALUE_CANCELED_NO_INTERNET = "Canceled - no Internet connection";
    public static String FLURRY_VALUE_PURCHASE_COMPLETED_AFTER_PURCHASE = "Purchase completed successfully - after purchase request";
    public static String FLURRY_VALUE_PURCHASE_COMPLETED_SUCCESSFUL = "Purchase completed successfully";
    public static String FLURRY_VALUE_PURCHASE_COMPLETED_ALREADY_ENTITLED = "Purchase already entitled";
    public static String FLURRY_VALUE_PURCHASE_INVALID_SKU = "Purchase failed due to invalid SKU";
    public static String FLURRY_VALUE_PURCHASE_FAILED = "Purchase failed";
    public static String FLURRY_VALUE_BILLING_NOT_SUPPORTED = "Google Play billing not supported";
    
    
    public static String FLURRY_EVENT_BACK_PRESSED = "Back Pressed";
    public static String FLURRY_PARAM_OPERATION_TYPE = "Operation Type";
    
    public static String FLURRY_VALUE_SHOW_EXIT_DIALOG = "show exit dialog";
    public static String FLURRY_VALUE_START_BOOKSHELF = "start bookshelf";
    public static String FLURRY_VALUE_HIDE_EXIT_DIALOG = "hide exit dialog";
    
    public static String FLURRY_EVENT_EXIT_DIALOG_YES = "exit dialog - user pressed yes";
    public static String FLURRY_EVENT_EXIT_DIALOG_NO = "exit dialog - user pressed no";
    public static String FLURRY_EVENT_EXIT_ON_SECOND_BACK = "exit - user pressed back twice";
    
    public static String FLURRY_EVENT_SCREEN_RESOLUTION = "Screen Resolution";
    public static String FLURRY_PARAM_SCREEN_WIDTH = "Screen width";
    public static String FLURRY_PARAM_SCREEN_HEIGHT = "Screen height";
    
    public static String FLURRY_EVENT_INAPP_CONSUMABLE_ITEM_PURCHASE_PREFIX = "TT_InAppConsumablePurchase";
    public static String FLURRY_PARAM_CONSUMABLE_COUNT = "Consume Count";
    public static String FLURRY_PARAM_CONSUMABLE_GAME_TIME_BETWEEN_PURCHASES = "Game Time Between Consume";
    
    public static String FLURRY_EVENT_DEVICE_INFO = "Device Info";
    public static String FLURRY_PARAM_DEVICE_IDIOM = "Device Idiom";
    public static String FLURRY_PARAM_DEVICE_MODEL = "Device Model";
    public static String FLURRY_PARAM_DEVICE_SYSTEM_VERSION = "System Version";
    public static String FLURRY_VALUE_DEVICE_IDIOM_TABLET = "Tablet";
    public static String FLURRY_VALUE_DEVICE_IDIOM_MINI_TABLET = "Mini Tablet";
    public static String FLURRY_VALUE_DEVICE_IDIOM_PHONE = "Phone";
    
    public static String FLURRY_EVENT_MUTE_ALERT = "Mute Pop-up Button Clicked";
    public static String FLURRY_PARAM_MUTE_ALERT_BUTTON = "Button Name";
    public static String FLURRY_VALUE_MUTE_ALERT_BUTTON_OK = "Ok";
    public static String FLURRY_VALUE_MUTE_ALERT_BUTTON_DONT_SHOW_AGAIN = "Don't Show Again";
    
    @Inject
    ApplicationService applicationService;

    /**
     * Held only to pass to the backend's start and stop; it is null until setMainActivity is
     * called.
     */
    Activity mainActivity;
    /**
     * null means not started. start builds a backend only while this is null, and stop resets it
     * so that a later start can pick the other backend.
     */
    private IAnalyticsInterface analytics = null;

    public void endTimedEvent( String eventName ) {
        if ( analytics != null ) {
            analytics.endTimedEvent( eventName );
        }
    }

    /**
     * Each forwarding method checks analytics first, so calls made before start or after stop are
     * dropped without error.
     */
    public void logEvent( String eventName, boolean isTimed ) {
        if ( analytics != null ) {
            analytics.logEvent( eventName, isTimed );
        }
    }

    public void logEventWithParam( String eventName, String key, String value, boolean isTimed ) {
        if ( analytics != null ) {
            analytics.logEventWithParam( eventName, key, value, isTimed );
        }
    }

    public void logEventWithParam2( String eventName, String key1, String value1, String key2, String value2,
            boolean isTimed ) {
        if ( analytics != null ) {
            analytics.logEventWithParam2( eventName, key1, value1, key2, value2, isTimed );
        }
    }

    public void logEventWithParam3( String eventName, String key1, String value1, String key2, String value2,
            String key3, String value3, boolean isTimed ) {
        if ( analytics != null ) {
            analytics.logEventWithParam3( eventName, key1, value1, key2, value2, key3, value3, isTimed );
        }
    }

    public void logEventWithParams( String eventName, String keys, String values, boolean isTimed ) {
        if ( analytics != null ) {
            // Splits on commas, e.g. keys "Zone,App Name" and values "A,B" give two pairs. A key
            // or value cannot itself contain a comma, and String.split drops trailing empty
            // entries, so "1,2," yields two values.
            List<String> keyList = new ArrayList<String>( Arrays.asList( keys.split( "," ) ) );
            List<String> valueList = new ArrayList<String>( Arrays.asList( values.split( "," ) ) );
            int numParams = keyList.size();
            if ( numParams > 10 ) {
                Log.e( "logEventWithParams", "logEventWithParams : EXCEEDED 10 PARAMETERS!" );
                // Drops pairs from the end until ten remain and logs each dropped pair; e.g. 12
                // keys lose the 12th and then the 11th, leaving the same first ten that Flurry
                // would keep.
                while ( keyList.size() > 10 ) {
                    int keySize = keyList.size();
                    Log.e( "logEventWithParams", "logEventWithParams removed key " + keyList.get( keySize - 1 ) + " and value" + valueList.get( keySize - 1 ) );
                    keyList.remove( keySize - 1 );
                    valueList.remove( keySize - 1 );
                }
            }
            analytics.logEventWithParams( eventName, keyList, valueList, isTimed );
        }

    }

    /**
     * No trimming happens here: the lists go to the backend as given, where Flurry keeps only the
     * first ten pairs and Google sends every pair.
     */
    public void logEventWithParamsDict( String eventName, List<String> keys, List<String> values, boolean isTimed ) {
        if ( analytics != null ) {
            analytics.logEventWithParams( eventName, keys, values, isTimed );
        }

    }

    public void sendView( String screenName ) {
        if ( analytics != null ) {
            analytics.sendView( screenName );
        }
    }

    public void setMainActivity( Activity mainActivity ) {
        this.mainActivity = mainActivity;
    }

    public void start( String id, boolean useFlurry ) {
        // A second start while a backend exists is ignored, even with a different id or useFlurry,
        // until stop is called.
        if ( analytics == null ) {
            if ( useFlurry ) {
                analytics = new AnalyticsFlurryService();
            } else {
                analytics = new AnalyticsGoogleService();

            }
            // Passes mainActivity as stored, so setMainActivity must have been called first; the
            // Google backend passes it to GoogleAnalytics.getInstance.
            analytics.start( id, mainActivity );
        }
    }

    public void stop() {
        if ( analytics != null ) {
            // The Flurry backend ends its session here. The Google one does nothing, and any timed
            // events it still holds are discarded along with the backend.
            analytics.stop( mainActivity );
            analytics = null;
        }
    }

}
