package com.privotec.mobile.services;

import android.app.Activity;

/**
 * The game's audio recording, bound to the main activity.
 */
public class AudioRecorder {

	Activity mainActivity;

	/**
	 * Until this is called mainActivity is null.
	 */
	public void setMainActivity(Activity mainActivity) {
		this.mainActivity = mainActivity;
	}
}
