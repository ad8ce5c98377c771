/*
 * Shows a non-cancelable spinner dialog over the activity. By default it appears only after a
 * delay, 2 seconds or the configured busyIndicatorDelay, so short operations show nothing.
 * showProgressDialog sets a wanted flag and schedules a TimerTask. When the task fires, the dialog
 * is shown only if the flag is still set, so a hide in the meantime prevents it. The state changes
 * are synchronized because the timer runs on its own thread, and the dialog itself is shown and
 * hidden on the UI thread. initService must run before any show or hide.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.app.ProgressDialog;

import com.google.analytics.tracking.android.Log;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.privotec.mpandroid.R;

import java.util.Timer;
import java.util.TimerTask;

@Singleton
public class ProgressDialogService 
{
	private Activity mActivity;
	ProgressDialog dialog;
	@Inject
	ConfigurationService configurationService;
	private TimerTask timerTask;
	/**
	 * Set when the show is posted to the UI thread, slightly before the dialog is actually
	 * visible.
	 */
	private volatile boolean isdialogShown = false;
	private float delay = 2;
	private volatile boolean shouldShowDialog = false;
	private volatile boolean isPaused = false;
	
	public boolean isProgressDialogShown()
	{
		return isdialogShown;
	}
	
	/**
	 * Only acts if a dialog is wanted or shown, and records the pause so that resume can bring the
	 * dialog back.
	 */
	public synchronized void pauseProgressDialog()
	{
		if (isdialogShown ||  shouldShowDialog)
		{
			if(timerTask != null) 
			{
				timerTask.cancel();
			}		
			isPaused = true;
			hideProgressDialog();
			
		}
		
	}	
	
	public synchronized void resumeProgressDialogIfNeeded()
	{
		if (isPaused)
		{
			// Resume restarts the full delay rather than showing the dialog at once.
			showProgressDialog(false);
			
			isPaused = false;
		}
		
	}
	
	public synchronized void showProgressDialog(boolean immediately)
	{	
		shouldShowDialog = true;
		if(timerTask != null) 
		{
			timerTask.cancel();
		}
		if(immediately)
		{
			showProgressDialogAfterDelay();	
		}
		else
		{	
			// A fresh Timer is created for each delayed show; seconds become milliseconds, so 2
			// gives 2000 and 0.5 gives 500.
			timerTask = new ShowAfterDelayTask(this);
			Timer timer = new Timer(); 
			timer.schedule(timerTask, (long) (delay * 1000)); 
		}
		
	}
	
	public synchronized void showProgressDialogAfterDelay()
	{
		if (shouldShowDialog)
		{
			isdialogShown = true;
			mActivity.runOnUiThread(new ShowDialogRunnable(this));
		}	
	}
	
	
	
	public synchronized void hideProgressDialog()
	{
		shouldShowDialog = false;
		if(timerTask != null) 
		{
			timerTask.cancel();
		}
		timerTask = null;
		// A hide is posted only if a show was posted, which keeps the UI-thread calls paired.
		if (isdialogShown)
		{
			isdialogShown = false;
			mActivity.runOnUiThread(new HideDialogRunnable(this));
		}
	}
	
	public void initService(Activity activity)
	{
		mActivity = activity;
		
        dialog = new ProgressDialog(activity, R.style.TransparentProgressDialog);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        String delayStr = configurationService.get("busyIndicatorDelay");
        if(delayStr != null && !delayStr.isEmpty()) {
        	try 
        	{
				// A value that cannot be parsed leaves the previous delay in place.
				delay = Float.parseFloat(delayStr);
			} catch (NumberFormatException e) {
				Log.e("ProgressDialogService: failed to parse busyIndicatorDelay property from config.json");
			}  
        }
    }

	static class ShowAfterDelayTask extends TimerTask
	{
		final ProgressDialogService service;

		ShowAfterDelayTask(ProgressDialogService service)
		{
			this.service = service;
		}

		@Override
		public void run()
		{
			service.showProgressDialogAfterDelay();
		}
	}

	static class ShowDialogRunnable
		implements Runnable
	{
		final ProgressDialogService service;

		ShowDialogRunnable(ProgressDialogService service)
		{
			this.service = service;
		}

		@Override
		public void run()
		{
			service.dialog.onStart();
			service.dialog.show();
			// The content view is set after show, replacing the default progress layout with the
			// app's own layout.
			service.dialog.setContentView(R.layout.progress_dialog);
		}
	}

	static class HideDialogRunnable
		implements Runnable
	{
		final ProgressDialogService service;

		HideDialogRunnable(ProgressDialogService service)
		{
			this.service = service;
		}

		@Override
		public void run()
		{
			// hide keeps the dialog object alive, so the same instance can be shown again later.
			if (service.dialog.isShowing())
			{
				service.dialog.hide();
			}
		}
	}
}
