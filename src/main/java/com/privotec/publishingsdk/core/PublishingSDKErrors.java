package com.privotec.publishingsdk.core;

/**
 * Error codes that the SDK reports.
 */
public class PublishingSDKErrors {
    /**
     * The base value of the core error range.
     */
    public static final int PSDK_CORE_BASE_ERROR = 1000;
}
