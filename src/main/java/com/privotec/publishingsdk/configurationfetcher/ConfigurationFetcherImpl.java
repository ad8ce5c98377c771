/*
 * Keeps a string-to-string configuration, first from a JSON copy in the app's cache directory and
 * then from a copy downloaded over HTTPS each time the lifecycle manager reports a new session or
 * an app restart. onResume drives the work: it builds a query URL from the store, app id,
 * language, the collected type list and optional params, parses the reply into a fresh map, swaps
 * that map in, applies the log level and tells every registered delegate whether any configuration
 * is available. A downloaded configuration is written back to the cache file five seconds later on
 * a timer thread. When offline, the resume state is kept, and a connectivity broadcast replays it
 * on a new thread once the network returns.
 */
package com.privotec.publishingsdk.configurationfetcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.HttpConnector;
import com.privotec.publishingsdk.core.Language;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.ConfigurationFetcher;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationFetcherImpl extends AppLifeCycleDelegate implements Language, ConfigurationFetcher {

    static final String TAG = ConfigurationFetcherImpl.class.getSimpleName();
    private static final String CONFIGURATION_FILE_NAME = "configuration.json";
    private static final String CONFIG_LOG_LEVLE = "psdkLogLevel";
    private static final String CONFIG_KEY_BUCKET = "bucket";
    private static final String CONFIG_KEY_CONFIG_PATH = "configPath";
    private static final String CONFIG_KEY_SERVER_DOMAIN = "serverDomain";
    public static final String DEFAULT_SERVER_DOMAIN = "configuration.ttpsdk.info";

    /**
     * Last known network state. The constructor sets it from a direct check, the broadcast
     * receiver changes it only on transitions, and onResume reads it to choose between downloading
     * now and deferring.
     */
    boolean mConnectivity;

    private String mLanguage;
    PublishingSDKFileUtils mFileUtils;
    /**
     * Current configuration, replaced as a whole and never merged. It is null when no cached file
     * could be read and no download has succeeded, and the getters then return null for every
     * name.
     */
    private HashMap<String, String> mConfiguration;
    private List<ConfigurationFetcherDelegate> mConfigurationFetcherDelegates;
    /**
     * Comma-separated type list sent as the type query parameter. It starts empty so the first
     * type is added without a leading comma.
     */
    private String mConfigurationType;
    private String mStore;
    PublishingSDKAppInfo mAppInfo;
    /**
     * Optional settings, possibly null, read only for the bucket, configPath and serverDomain
     * keys.
     */
    private final Map<String, String> mConfigurationFetcherConfig;
    /**
     * A resume state that arrived while offline. A non-null value means an update is owed and the
     * receiver will replay it, and only the latest deferred state is kept.
     */
    AppLifeCycleResumeState mPendingUpdate;

    public ConfigurationFetcherImpl(PublishingSDKAppInfo appInfo,
                                    AppLifeCycleMgr appLifeCycleMgr,
                                    String language,
                                    String store,
                                    Map<String, String> params) {
        mStore = store;
        mAppInfo = appInfo;
        mLanguage = language;
        mConnectivity = Utils.isNetworkAvailable(mAppInfo.getActivity());
        mConfigurationType = "";
        mConfigurationFetcherConfig = params;
        mFileUtils = new PublishingSDKFileUtils();
        mConfigurationFetcherDelegates = new ArrayList<>();
        appLifeCycleMgr.register(this);

        initConnectivityManager();
        // Loading the cached copy here lets getString and getDictionary answer before the first
        // resume-driven download completes.
        mConfiguration = loadPreviousConfiguration();
    }

    /**
     * Returns null instead of throwing on malformed text, so callers only need a null check.
     */
    private JSONObject createJsonObject(String string) {
        JSONObject json = null;
        try {
            json = new JSONObject(string);
        } catch (JSONException e) {
            Log.e(TAG, "failed to parse json, exception: " + e.getMessage());
        }

        return json;
    }

    /**
     * Each entry is written as a JSON string member. An entry whose put fails is logged and
     * skipped, so the remaining entries are still written.
     */
    final String dictionaryToJson(Map<String, String> dict) {
        JSONObject json = new JSONObject();

        for (Map.Entry<String, String> entry : dict.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                Log.e(TAG, "dictionaryToJson to convert configuration to json, exception: " + e.getMessage());
            }
        }

        return json.toString();
    }

    private void initConnectivityManager() {
        // Acts only on changes of state: connected after being disconnected sets the flag and
        // replays any deferred update, and disconnected after being connected clears the flag.
        // Repeated broadcasts with an unchanged state do nothing.
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                if (isConnected && !mConnectivity) {
                    mConnectivity = true;
                    if (mPendingUpdate != null) {
                        // function was blocked cause no connectivity, repeat it off the main
                        // thread, as the download blocks.
                        final AppLifeCycleResumeState state = mPendingUpdate;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                onResume(state);
                            }
                        }).start();
                        // The state was copied to a final local before the thread started, so
                        // clearing the field here does not affect the replay.
                        mPendingUpdate = null;
                    }
                } else if (!isConnected && mConnectivity) {
                    mConnectivity = false;
                }
            }
        };

        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mAppInfo.getActivity().registerReceiver(br, filter);
    }

    /**
     * Copies every top-level key into dict as its string form, so a nested object is stored as
     * JSON text that getDictionary can parse again later. For example {"a":1,"b":{"c":"x"}} gives
     * a to "1" and b to {"c":"x"}. Returns false on unparsable text; a failure partway leaves the
     * keys already copied in dict.
     */
    private boolean jsonToDictionary(String json, Map<String, String> dict) {
        JSONObject jsonObject = createJsonObject(json);
        if (jsonObject == null) {
            return false;
        }

        Iterator<String> keys = jsonObject.keys();
        try {
            while (keys != null && keys.hasNext()) {
                String key = keys.next();
                try {
                    dict.put(key, jsonObject.getString(key));
                } catch (JSONException e) {
                    Log.e(TAG, "jsonToDictionary to parse json configuration to json, exception: " + e.getMessage());
                    return false;
                }
            }
        } catch (NoSuchElementException e) {
            return false;
        }

        return true;
    }

    /**
     * Returns null when the file is missing, empty or unreadable, or unparsable. A partly filled
     * map is discarded, so null is the only failure result.
     */
    private HashMap<String, String> loadPreviousConfiguration() {
        HashMap<String, String> previousConfig = null;
        // The same path that saveConfiguration writes to.
        String previousConfigurationPath = mAppInfo.getCacheDir() + "/ttpsdk/" + CONFIGURATION_FILE_NAME;
        if (!mFileUtils.isFileExist(previousConfigurationPath)) {
            Log.d(TAG, "loadPreviousConfiguration previous config file not exist " + previousConfigurationPath);
        } else {
            String jsonStr = mFileUtils.getStringFromFile(previousConfigurationPath);
            if (jsonStr != null && !jsonStr.isEmpty()) {
                previousConfig = new HashMap<>();
                if (!jsonToDictionary(jsonStr, previousConfig)) {
                    Log.e(TAG, "loadPreviousConfiguration failed to parse previous configuration file %@" + previousConfigurationPath);
                    previousConfig = null;
                }
            } else {
                Log.e(TAG, "loadPreviousConfiguration failed to read previous configuration file " + previousConfigurationPath);
            }
        }

        return previousConfig;
    }

    /**
     * Fills the caller's map and returns true only when the download returned text and that text
     * parsed. Only then is a save scheduled. The download runs on the calling thread.
     */
    private boolean loadServerConfiguration(HashMap<String, String> config) {
        String bundleId = mAppInfo.getAppId();
        String bucket = null;
        String configPath = null;
        String domain = null;

        if (mConfigurationFetcherConfig != null) {
            bucket = mConfigurationFetcherConfig.get(CONFIG_KEY_BUCKET);
            configPath = mConfigurationFetcherConfig.get(CONFIG_KEY_CONFIG_PATH);
            domain = mConfigurationFetcherConfig.get(CONFIG_KEY_SERVER_DOMAIN);
        }

        // A missing or empty domain falls back to the default.
        if (domain == null || domain.isEmpty()) {
            domain = DEFAULT_SERVER_DOMAIN;
        }

        boolean readSucceed = true;
        HttpConnector connector = new HttpConnector(null);
        StringBuilder url = new StringBuilder();
        // For example, with store google, app id com.x, language en and types a,b, the query
        // becomes ?store=google&bundleId=com.x&language=en&type=a,b.
        url.append("https://").append(domain).append("/configuration/").append("?store=").append(mStore).append("&bundleId=").append(bundleId).append("&language=").append(mLanguage).append("&type=").append(mConfigurationType);
        // Optional parameters are appended only when non-empty, configPath before bucket.
        if (configPath != null && !configPath.isEmpty()) {
            url.append("&configPath=").append(configPath);
        }

        if (bucket != null && !bucket.isEmpty()) {
            url.append("&bucket=").append(bucket);
        }

        String configuration = connector.startDownload(url.toString());
        if (configuration == null) {
            Log.e(TAG, "BannersConfiguration loadServerConfiguration failed to download configuration from server, url: %s" + url.toString());
            readSucceed = false;
        } else {
            // On a parse failure config may hold partial entries, but the false result keeps
            // onResume from installing it.
            if (!jsonToDictionary(configuration, config)) {
                readSucceed = false;
            } else {
                saveConfiguration(config);
            }
        }

        return readSucceed;
    }

    /**
     * Writes after a 5 second delay on a Timer thread, using the same map instance that onResume
     * installs as mConfiguration. Opening a FileOutputStream replaces the file's old contents.
     * Errors are only logged.
     */
    private void saveConfiguration(HashMap<String, String> configuration) {
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer has only this task, so its thread ends with it.
                t.cancel();
                String path = mAppInfo.getCacheDir() + "/ttpsdk/";
                final String ENCODING = "UTF-8";
                try {
                    File dir = new File(path);
                    if (!dir.exists()) {
                        // If the folder cannot be created, the write is abandoned and the cached
                        // copy stays as it was.
                        if (!dir.mkdirs()) {
                            Log.e(TAG, "save configuration failed to create folder, error: " + dir.mkdirs());
                            return;
                        }
                    }

                    File file = new File(path + CONFIGURATION_FILE_NAME);
                    if (!file.exists()) {
                        if (!file.createNewFile()) {
                            Log.e(TAG, "failed to create configuration file");
                            return;
                        }
                    }

                    // The stream is closed even when the write throws, and the IOException then
                    // reaches the outer catch.
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        fos.write(dictionaryToJson(configuration).getBytes(ENCODING));
                        fos.flush();
                    }

                    Log.d(TAG, "configuration.json saved to: " + path + CONFIGURATION_FILE_NAME);
                } catch (IOException e) {
                    Log.e(TAG, "save configuration to storage failed: " + e.getMessage());
                }
            }
        }, 5 * 1000);
    }

    /**
     * Sorts whole elapsed seconds into buckets, and below 5 seconds each bucket is labelled by its
     * upper bound. For example 0 gives "1", 3 gives "4", 7 gives "5-10" and 15 gives "15+". The
     * seconds come from truncated timestamps, so a short fetch that crosses a second boundary
     * counts as 1.
     */
    private void sendAnalytics(long elapsedTimeSec) {
        String time;
        if (elapsedTimeSec < 1) {
            time = "1";
        } else if (elapsedTimeSec < 2) {
            time = "2";
        } else if (elapsedTimeSec < 3) {
            time = "3";
        } else if (elapsedTimeSec < 4) {
            time = "4";
        } else if (elapsedTimeSec < 5) {
            time = "5";
        } else if (elapsedTimeSec < 10) {
            time = "5-10";
        } else if (elapsedTimeSec < 15) {
            time = "10-15";
        } else {
            time = "15+";
        }

        // The label is checked after the download: WIFI, "Not WIFI" for any other connected type,
        // and "No Connection" otherwise.
        String connection = "No Connection";
        ConnectivityManager cm = (ConnectivityManager) mAppInfo.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            connection = "WIFI";
        } else if (activeNetwork != null && activeNetwork.isConnected()) {
            connection = "Not WIFI";
        }

        Map<String, String> params = new HashMap<>();
        params.put(Analytics.ANALYTICS_CONFIGURATION_FETCHER_TIME, time);
        params.put(Analytics.ANALYTICS_CONFIGURATION_FETCHER_CONNECTION, connection);
        params.put(Analytics.ANALYTICS_OS, Build.VERSION.RELEASE);
        params.put(Analytics.ANALYTICS_DEVICE_MODEL, Build.MODEL);
        // Logged as a non-timed event through the shared analytics service.
        ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_CONFIGURATION_FETCHER_REPORT, params, false);
    }

    /**
     * Reads psdkLogLevel from the newly installed configuration, parsed as a decimal integer. When
     * the key is absent the level is set to 1.
     */
    private void updateLogLevel() {
        String logLevelStr = mConfiguration.get(CONFIG_LOG_LEVLE);

        if (logLevelStr != null) {
            ServiceManager.instance().setLogLevel(Integer.parseInt(logLevelStr));
        } else {
            ServiceManager.instance().setLogLevel(1);
        }
    }

    @Override
    public void addConfigurationFetcherDelegate(ConfigurationFetcherDelegate delegate) {
        mConfigurationFetcherDelegates.add(delegate);
    }

    @Override
    public void addConfigurationType(String configType) {
        // Types accumulate and are not checked for duplicates, so adding "a" and then "b" gives
        // "a,b". The list only affects later fetches.
        if (mConfigurationType.isEmpty()){
            mConfigurationType = configType;
        } else{
            mConfigurationType += ("," + configType);
        }
    }

    @Override
    public Map<String, String> getDictionary(String name) {
        if (mConfiguration != null) {
            String jsonString = mConfiguration.get(name);
            if (jsonString == null)
                return null;
            try {
                JSONObject jsnobject = new JSONObject(jsonString);
                if (jsnobject != null){
                    Map<String, String> config = new HashMap<>();
                    Iterator<String> keys = jsnobject.keys();
                    while( keys.hasNext() ){
                        String key = keys.next();
                        config.put(key, jsnobject.getString(key));
                    }
                    return config;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String getString(String name) {
        String value = null;

        if (mConfiguration != null) {
            value = mConfiguration.get(name);
        }

        return value;
    }

    @Override
    public void onResume(AppLifeCycleResumeState state) {

        if (state != AppLifeCycleResumeState.NEW_SESSION &&
            state != AppLifeCycleResumeState.RESTART_APP) {
            // configuration is only updated on a new session or app restart.
            return;
        }

        // A fresh map means a failed or partial download never touches the configuration already
        // in use.
        HashMap<String, String> config = new HashMap<>();
        boolean shouldUpdate = true;

        // The fetch runs synchronously and is timed in whole seconds for the analytics report.
        if (mConnectivity) {
            long startingTimeSec = new Date().getTime() / 1000;
            shouldUpdate = loadServerConfiguration(config);
            sendAnalytics(new Date().getTime() / 1000 - startingTimeSec);
        } else {
            // Deferred for the connectivity receiver, which replays this state on a background
            // thread.
            mPendingUpdate = state;
            shouldUpdate = false;
        }

        if (shouldUpdate) {
            mConfiguration = config;

            updateLogLevel();
        }

        for (ConfigurationFetcherDelegate delegate : mConfigurationFetcherDelegates) {
            // True when this update succeeded or an earlier configuration (cached or downloaded)
            // is still held, so it is false only when nothing is available. Delegates are notified
            // even when the update was deferred or failed.
            boolean status = (shouldUpdate || mConfiguration != null) ? true : false;
            delegate.onConfigurationFetched(status);
        }
    }

    @Override
    public void setLanguage(String language) {
        mLanguage = language;
    }
}
