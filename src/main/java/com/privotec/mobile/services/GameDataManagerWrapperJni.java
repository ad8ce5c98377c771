package com.privotec.mobile.services;

/**
 * The native game's scores, by name.
 */
public class GameDataManagerWrapperJni {
	public native boolean scoreExists(String name);
	public native void setScore(String name, int score);
	public native int getScore(String name);
}
