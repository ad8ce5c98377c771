package com.privotec.mobile.services;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

/**
 * What the engine's renderer offers: a screenshot of a part of the screen, given in percent, and
 * its GL context (null until the surface exists).
 */
public interface TakeScreenShotInterface {

	/**
	 * Each value is a percentage of the screen size, e.g. a width of 50 for half the screen width.
	 */
	Bitmap takeScreenShot(float originX_Percent, float originY_Percent, float width_Percent, float height_Percent);

	GL10 getGL();
}
