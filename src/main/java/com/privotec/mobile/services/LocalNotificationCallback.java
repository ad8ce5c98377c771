package com.privotec.mobile.services;

/**
 * Tells the native game that the player tapped a local notification (tap source 1: the app was
 * launched by it, 2: the app was running, 3: it arrived with the game in the foreground).
 */
public class LocalNotificationCallback {
	public native void notificationTapped(String id, String message, String extraParams, int tapSource);
}
