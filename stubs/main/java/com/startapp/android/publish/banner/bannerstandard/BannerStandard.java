package com.startapp.android.publish.banner.bannerstandard;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the StartApp SDK: a placeholder banner, the word "Ad" on a solid colour.
 */
public class BannerStandard extends TextView {

	public BannerStandard(Activity activity, boolean autoLoad) {
		super(activity);
		setText("Ad");
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.DKGRAY);
	}
}
