/*
 * Schedules and cancels wall-clock alarms that fire LocalNotificationReceiver. Each caller string
 * id maps to a numeric id, stored in UserDataService under the prefix plus the id. That numeric id
 * is the broadcast PendingIntent request code, so scheduling the same string id again updates the
 * same alarm, and removing it can find the alarm again. The next numeric id starts at 1000 and is
 * persisted under the prefix plus "maxUniqueId". setMainActivity must come first because it
 * supplies the context and loads the counter.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.Set;

@Singleton
public class LocalNotificationService
{
	private Activity			mMainActivity;
	private static String		mUserDataPrefix = "LocalNotification_";
	/**
	 * -1 means the counter has not been loaded yet.
	 */
	private int 				mNextUniqueId = -1;

	@Inject
	private UserDataService	mUserDataService;

	/**
	 * Loads the counter only on first use: the stored value if present, otherwise 1000.
	 */
	private void checkNextUniqueId()
	{
		if (mNextUniqueId < 0)
		{
			String uniqueIdKey = mUserDataPrefix + "maxUniqueId";
			String uniqueIdStr = mUserDataService.get(uniqueIdKey);

			if (uniqueIdStr != null)
			{
				mNextUniqueId = Integer.parseInt(uniqueIdStr);
			}
			else
			{
				mNextUniqueId = 1000;
			}
		}
	}
	
	public static String getUserDataPrefix()
	{
		return mUserDataPrefix;
	}

	/**
	 * The value is written to storage only when it rises above the current counter, but the
	 * in-memory counter is always updated. Example: with the counter at 1000, calling this with
	 * 1001 saves "1001" and sets the counter to 1001.
	 */
	private void setNextUniqueId(int maxUniqueId)
	{
		if (maxUniqueId > mNextUniqueId)
		{
			String uniqueIdKey = mUserDataPrefix + "maxUniqueId";
			String uniqueIdStr = Integer.toString(maxUniqueId);

			mUserDataService.put(uniqueIdKey, uniqueIdStr);
			mUserDataService.save();
		}
		
		mNextUniqueId = maxUniqueId;
	}
	
	/**
	 * Scans every user-data key that is longer than the prefix and starts with it. It strips the
	 * prefix and cancels the alarm for the remaining id; a key equal to the bare prefix is
	 * skipped.
	 */
	public void removeAllNotification()
	{
		Map<String, Object> map = mUserDataService.getAll();
		if (map != null)
		{
			Set<String> keys = map.keySet();
			for (String key : keys)
			{
				if (key.length() > mUserDataPrefix.length())
				{
					key.substring(0, mUserDataPrefix.length());
				}
				
				if (key.length() > mUserDataPrefix.length() && key.substring(0, mUserDataPrefix.length()).compareTo(mUserDataPrefix) == 0)
				{
					String notificationId = key.substring(mUserDataPrefix.length());
					removeNotification(notificationId);
				}
			}
		}
	}

	/**
	 * Drops the stored mapping, then rebuilds a broadcast intent for the same receiver and request
	 * code. Extras do not count in PendingIntent matching, so this matches the scheduled alarm.
	 * FLAG_NO_CREATE returns null when no such alarm exists, so nothing is created only to be
	 * cancelled.
	 */
	public void removeNotification(String id)
	{
		String value = mUserDataService.get(mUserDataPrefix + id);
		if (value != null)
		{
			mUserDataService.remove(mUserDataPrefix + id);
			
			int uniqueId = Integer.parseInt(value);
	        Intent intent = new Intent(mMainActivity.getBaseContext(), LocalNotificationReceiver.class);
	        PendingIntent sender = PendingIntent.getBroadcast(mMainActivity.getApplicationContext(), uniqueId, intent, PendingIntent.FLAG_NO_CREATE);
	        if (sender != null)
	        {
	        	sender.cancel();
	        }
		}
	}

	public void scheduleNotification(String id, int timeInSeconds, String message, String sound, String extraParams)
	{
		// An existing mapping is reused, so rescheduling an id replaces its alarm;
		// FLAG_UPDATE_CURRENT swaps in the new extras.
		String value = mUserDataService.get(mUserDataPrefix + id);
		int uniqueId;
		
		if (value == null)
		{
			// The mapping is saved before the counter advances, so each new id receives the
			// current counter value.
			mUserDataService.put(mUserDataPrefix + id, Integer.toString(mNextUniqueId));
			mUserDataService.save();
			uniqueId = mNextUniqueId;
			setNextUniqueId(mNextUniqueId + 1);
		}
		else
		{
			uniqueId = Integer.parseInt(value);
		}
				
        Intent intent = new Intent(mMainActivity.getBaseContext(), LocalNotificationReceiver.class);
        intent.putExtra("notification_id_numeric", uniqueId); 
        intent.putExtra("notification_id", id); 
        intent.putExtra("notification_message", message); 
        intent.putExtra("notification_sound", sound); 
        intent.putExtra("extra_params", extraParams); 
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mMainActivity.getBaseContext(), uniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT);        

        // the alarm time is given in seconds and passed on as wall-clock milliseconds
        long t = (long)timeInSeconds * 1000L;  
        AlarmManager am = (AlarmManager) mMainActivity.getBaseContext().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP treats the value as an absolute epoch time and wakes the device. The cast to
        // long before multiplying keeps a count such as 1,700,000,000 seconds from overflowing
        // int.
        am.set(AlarmManager.RTC_WAKEUP, t, pendingIntent);
	}

	public void setMainActivity(Activity mainActivity)
	{
		this.mMainActivity = mainActivity;
		checkNextUniqueId();
	}
}
