package com.privotec.mobile.services;

import java.util.Observable;

/**
 * setChanged is required before notifyObservers or observers are not called.
 */
class NotificationService$Notifications extends Observable
{
	void postNotification(NotificationService$Notification notification)
	{
		setChanged();
		notifyObservers(notification);
	}
}
