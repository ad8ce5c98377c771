package com.privotec.mobile.services;

import android.util.Log;

import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

/**
 * Named-channel observer registry, one Observable per name created on first subscription.
 */
@Singleton
public class NotificationService
{
	private Map<String, NotificationService$Notifications> observersMap = new HashMap<String, NotificationService$Notifications>();

	public void addObserver(Observer anObserver, String aName)
	{
		Log.i("GREET", "addObserver " + aName);
		NotificationService$Notifications observer = observersMap.get(aName);

		if (observer == null)
		{
			observer = new NotificationService$Notifications();
			observersMap.put(aName, observer);
		}

		observer.addObserver(anObserver);
	}

	public void postNotification(String aName)
	{
		postNotification(aName, null);
	}

	/**
	 * Posting a name with no observers does nothing.
	 */
	public void postNotification(String aName, Object anObject)
	{
		NotificationService$Notifications observer = observersMap.get(aName);
		if (observer==null)
		{
			return;
		}
		NotificationService$Notification notification = new NotificationService$Notification(aName);
		notification.object = anObject;
		observer.postNotification(notification);
	}

	/**
	 * Unknown names are ignored; the empty channel stays in the map.
	 */
	public void removeObserver(Observer anObserver, String aName)
	{
		NotificationService$Notifications observer = observersMap.get(aName);

		if (observer != null)
		{
			observer.deleteObserver(anObserver);
		}
	}

}
