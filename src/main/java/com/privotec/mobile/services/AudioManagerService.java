/*
 * Checks whether the music stream volume is zero and passes mute alerts to the main activity. The
 * activity is kept in a static field, shared by all instances. setMainActivity must run before
 * displayMuteAlert.
 */
package com.privotec.mobile.services;

import android.content.Context;
import android.media.AudioManager;

import com.google.inject.Inject;
import com.privotec.mpandroid.MainActivity;

public class AudioManagerService {
	@Inject
	private ApplicationService applicationService;
	private static MainActivity mainActivity;


	public AudioManagerService() {			
	}

	public void displayMuteAlert(String message, String cancelLable, String okLable, String neverAskLable, String abTestGroup)
	{
		mainActivity.displayMuteAlert(message, cancelLable, okLable, neverAskLable, abTestGroup);
	}

	/**
	 * Returns true only when the music stream volume is 0. It prints an error and returns false if
	 * the context or the AudioManager is null.
	 */
	public boolean initMuteTest()
	{
		boolean vol_is_zero = false;
		Context context = applicationService.getContext();
		if (context == null) {
			System.out.println("ERROR AudioManagerService.initMuteTest: failed to get context");
		} else {
			AudioManager audioManager =
					(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

			if (audioManager == null) {

				System.out.println("ERROR AudioManagerService.initMuteTest: failed to get AudioManager");

			} else {
				int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				vol_is_zero = volume == 0;
			}
		}

		return vol_is_zero;
	}


	public void setMainActivity(MainActivity ma) {
		mainActivity= ma;
	}
}
