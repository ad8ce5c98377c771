/*
 * Handles both buttons of the mute alert. The negative button stores show_mute_alert as "0" in
 * user data and saves it. Either of the two buttons then logs one mute-alert analytics event that
 * names the button, while any other button id does nothing.
 */
package com.privotec.mpandroid;

import android.content.DialogInterface;

import com.privotec.mobile.services.AnalyticsService;

class MuteAlertClickListener implements DialogInterface.OnClickListener {

	final MainActivity mActivity;

	MuteAlertClickListener(final MainActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String buttonClicked;
		 switch(which){
		 case DialogInterface.BUTTON_NEGATIVE:
			 buttonClicked = AnalyticsService.FLURRY_VALUE_MUTE_ALERT_BUTTON_DONT_SHOW_AGAIN;
			 mActivity.userDataService.put("show_mute_alert", "0");
			 mActivity.userDataService.save();
			 break;
		 case DialogInterface.BUTTON_POSITIVE:
			 buttonClicked = AnalyticsService.FLURRY_VALUE_MUTE_ALERT_BUTTON_OK;
			 break;
		 default:
			 buttonClicked = null;
			 break;
		 }

		// Only the two known buttons reach analytics; any other id leaves buttonClicked null.
		if (buttonClicked != null) {
			mActivity.analyticsService.logEventWithParam(AnalyticsService.FLURRY_EVENT_MUTE_ALERT, AnalyticsService.FLURRY_PARAM_MUTE_ALERT_BUTTON, buttonClicked, false);
		}
	}
}
