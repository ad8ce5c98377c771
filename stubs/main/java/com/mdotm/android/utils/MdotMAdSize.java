package com.mdotm.android.utils;

/**
 * Stand-in for the MdotM SDK: banner size names.
 */
public class MdotMAdSize {
	public static final String BANNER_320_50 = "320x50";
	public static final String BANNER_468_60 = "468x60";
	public static final String BANNER_728_90 = "728x90";
}
