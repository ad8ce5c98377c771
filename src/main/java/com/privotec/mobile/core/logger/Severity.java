/*
 * Maps each logging level to an android.util.Log priority. Every constant answers isEnabled by
 * asking Log.isLoggable about the tag at that priority, and prints through the matching Log call
 * with the throwable passed along. print does no level check of its own, so any filtering depends
 * on the caller checking isEnabled first.
 */
package com.privotec.mobile.core.logger;

import android.util.Log;

public enum Severity {
    ERROR {
        @Override
        public boolean isEnabled( String tag ) {
            return Log.isLoggable( tag, Log.ERROR );
        }

        @Override
        public void print( String tag, String message, Throwable tr ) {
            Log.e( tag, message, tr );
        }
    },
    WARNING {
        @Override
        public boolean isEnabled( String tag ) {
            return Log.isLoggable( tag, Log.WARN );
        }

        @Override
        public void print( String tag, String message, Throwable tr ) {
            Log.w( tag, message, tr );
        }
    },
    INFO {
        @Override
        public boolean isEnabled( String tag ) {
            return Log.isLoggable( tag, Log.INFO );
        }

        @Override
        public void print( String tag, String message, Throwable tr ) {
            Log.i( tag, message, tr );
        }
    },
    /**
     * TRACE has no Log priority of its own, so it uses VERBOSE, the lowest, for both the check and
     * the output.
     */
    TRACE {
        @Override
        public boolean isEnabled( String tag ) {
            return Log.isLoggable( tag, Log.VERBOSE );
        }

        @Override
        public void print( String tag, String message, Throwable tr ) {
            Log.v( tag, message, tr );
        }
    },
    DEBUG {
        @Override
        public boolean isEnabled( String tag ) {
            return Log.isLoggable( tag, Log.DEBUG );
        }

        @Override
        public void print( String tag, String message, Throwable tr ) {
            Log.d( tag, message, tr );
        }
    };

    public abstract boolean isEnabled( String tag );

    public abstract void print( String tag, String message, Throwable tr );
}
