package com.privotec.mobile.core.error;

import com.privotec.mobile.core.logger.Severity;

/**
 * Messages written through one logger severity, printed only when that severity is enabled for
 * the tag.
 */
public enum ErrorCode {
    Trace( Severity.TRACE );

    /**
     * Every code prints under this one tag, so enabling a severity for the tag covers all codes of
     * that severity.
     */
    private static final String TAG = "Privotec";

    private final Severity severity;

    ErrorCode( Severity severity ) {
        this.severity = severity;
    }

    public void print( String message ) {
        if ( severity.isEnabled( TAG ) ) {
            severity.print( TAG, message, null );
        }
    }
}
