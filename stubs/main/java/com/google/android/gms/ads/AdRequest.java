package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AdMob SDK: an ad request, with its test devices and child-directed setting.
 */
public final class AdRequest {
	public static final int ERROR_CODE_NO_FILL = 3;

	private final List<String> testDevices;
	private final boolean childDirected;

	private AdRequest(Builder builder) {
		testDevices = builder.testDevices;
		childDirected = builder.childDirected;
	}

	public List<String> getTestDevices() {
		return testDevices;
	}

	public boolean isChildDirected() {
		return childDirected;
	}

	public static final class Builder {
		private final List<String> testDevices = new ArrayList<String>();
		private boolean childDirected;

		public Builder addTestDevice(String device) {
			testDevices.add(device);
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean tag) {
			childDirected = tag;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
