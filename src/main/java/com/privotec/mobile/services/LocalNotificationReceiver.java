/*
 * Turns alarm broadcasts scheduled by LocalNotificationService into user-visible alerts. It reads
 * the string id, message, extra params, sound name and numeric id from the intent extras. If
 * MainActivity is registered and in the foreground, the intent goes straight to it; otherwise a
 * system notification is posted that reopens MainActivity with those extras. The activity
 * reference is a static field set through setMainActivity, so every receiver instance shares it.
 */
package com.privotec.mobile.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.privotec.mobile.services.di.DI;
import com.privotec.mpandroid.MainActivity;

@SuppressLint("DefaultLocale") public class LocalNotificationReceiver extends BroadcastReceiver
{
	
	/**
	 * Null until setMainActivity is called; while it is null, every broadcast becomes a system
	 * notification.
	 */
	private static MainActivity	mMainActivity = null;
	
    /**
     * Builds the tap intent, picks an icon, resolves the sound file through RepositoryService and
     * uses the app label as the title. The numeric id serves both as the PendingIntent request
     * code and as the notification id.
     */
    private void sendNotification(Context context, int uniqueId, String id, String message, String sound, String extraParams)
    {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("notification_id", id);
        notificationIntent.putExtra("notification_message", message);
        notificationIntent.putExtra("extra_params", extraParams);
        // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity by clearing anything above it,
        // instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification's own numeric id is the request code, so each one opens with its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, uniqueId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        int iconId = 0;

        try
        {
	    	// getIdentifier returns 0 when the package has no drawable of that name, so the app
	    	// icon is used instead.
	    	iconId = context.getResources().getIdentifier("notification", "drawable", context.getPackageName());
	    	if (iconId == 0)
	    	{
	    		ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
	    		iconId = ai.icon;
	    	}
        }
        catch (PackageManager.NameNotFoundException e)
        {
        	System.out.println("Could not find icon for " + context.getPackageName());
        	e.printStackTrace();
        }
        
	    RepositoryService repositoryService = DI.getRootInjector().getInstance(RepositoryService.class);
	    
	    String soundURI = "";
	    // Without a RepositoryService the sound URI stays as the initial value rather than a file
	    // path.
	    if (repositoryService != null)
	    {
		    soundURI = "file://" + repositoryService.resolveFilename(sound); 
	    }
	    
	    String notificationTitle = context.getString(context.getApplicationInfo().labelRes);
	    
        Notification notification = new NotificationCompat.Builder(context)
				                        .setContentTitle(notificationTitle)
				                    	.setContentText(message)
				                        .setContentIntent(pendingIntent)
				                        .setSmallIcon(iconId)
				                        .setSound(Uri.parse(soundURI))
				                        .getNotification();
        
    	// Auto-cancel removes the notification from the shade once the user taps it.
    	notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    // A later alarm with the same numeric id replaces this notification rather than adding a
	    // second one.
	    mNotificationManager.notify(uniqueId, notification);
    }	
    
    public static void setMainActivity(MainActivity mainActivity)
    {
    	mMainActivity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	try
    	{
	        Bundle extras = intent.getExtras();
	        // A missing extras bundle makes this throw; the exception is caught and printed below,
	        // so nothing is shown.
	        String id = extras.getString("notification_id");
	        String message = extras.getString("notification_message");
	        String extraParams = extras.getString("extra_params");
	        String sound = extras.getString("notification_sound");
	        // getInt yields 0 when the extra is absent.
	        int uniqueId = extras.getInt("notification_id_numeric");

	        if (mMainActivity != null && mMainActivity.isForeground())
	        {
	        	// In the foreground, no system notification is posted; the activity handles the
	        	// intent itself.
	        	MainActivity.handleNotification(intent, 3);
	        }
	        else
	        {   
	            sendNotification(context, uniqueId, id, message, sound, extraParams);
	        }
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
}
