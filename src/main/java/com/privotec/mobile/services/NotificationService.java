/*
 * Provides in-process publish/subscribe keyed by name, with one Observable group per name.
 * postNotification wraps the name and an optional object in a Notification and delivers it
 * synchronously to that group's observers on the caller's thread. Posting a name that has never
 * had an observer does nothing. The map is a plain HashMap with no synchronization.
 */
package com.privotec.mobile.services;

import android.util.Log;

import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

@Singleton
public class NotificationService
{
	private Map<String, Notifications> observersMap = new HashMap<String, Notifications>();

	public void addObserver(Observer anObserver, String aName)
	{
		Log.i("GREET", "addObserver " + aName);
		// Observable ignores an observer that is already registered, so adding twice under one
		// name still delivers once.
		Notifications observer = observersMap.get(aName);

		if (observer == null)
		{
			observer = new Notifications();
			observersMap.put(aName, observer);
		}

		observer.addObserver(anObserver);
	}

	public void postNotification(String aName)
	{
		postNotification(aName, null);
	}

	public void postNotification(String aName, Object anObject)
	{
		Notifications observer = observersMap.get(aName);
		if (observer==null)
		{
			return;
		}
		Notification notification = new Notification(aName);
		notification.object = anObject;
		observer.postNotification(notification);
	}

	public void removeObserver(Observer anObserver, String aName)
	{
		Notifications observer = observersMap.get(aName);

		if (observer != null)
		{
			// An emptied group stays in the map; later posts to it reach no one.
			observer.deleteObserver(anObserver);
		}
	}

	public static class Notification
	{
		public final String name;
		public Object object = null;

		Notification(String name)
		{
			this.name = name;
		}
	}

	static class Notifications extends Observable
	{
		void postNotification(Notification notification)
		{
			// notifyObservers does nothing unless the changed flag is set, and it clears the flag
			// afterwards, so each post must set it again.
			setChanged();
			notifyObservers(notification);
		}
	}
}
