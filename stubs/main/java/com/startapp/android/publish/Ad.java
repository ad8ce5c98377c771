package com.startapp.android.publish;

/**
 * Stand-in for the StartApp SDK: the ad handed to AdEventListener callbacks.
 */
public class Ad {
}
