package com.privotec.publishingsdk.core;

import android.util.Log;

/**
 * The SDK's log: a message is printed when its level is within the log level.
 */
public class Logger {
    /**
     * With the default of 1, only messages at level 1 or lower print; a higher number logs more.
     */
    private int mLogLevel = 1;

    public void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    public void log(String tag, String message, int level) {
        if (level <= mLogLevel) {
            Log.i(tag, message);
        }
    }
}
