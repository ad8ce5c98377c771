package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.privotec.mobile.services.TakeScreenShotInterface;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the engine's renderer. There is no GL here, so getGL() stays null; a screenshot
 * is the requested share of the activity's window, drawn from its views.
 */
public class Cocos2dxRenderer implements TakeScreenShotInterface {

	private final Activity activity;

	Cocos2dxRenderer(Activity activity) {
		this.activity = activity;
	}

	@Override
	public Bitmap takeScreenShot(float originX_Percent, float originY_Percent, float width_Percent, float height_Percent) {
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		int x = (int) (screen.getWidth() * originX_Percent / 100);
		int y = (int) (screen.getHeight() * originY_Percent / 100);
		int width = Math.max(1, Math.min(screen.getWidth() - x, (int) (screen.getWidth() * width_Percent / 100)));
		int height = Math.max(1, Math.min(screen.getHeight() - y, (int) (screen.getHeight() * height_Percent / 100)));
		return Bitmap.createBitmap(screen, x, y, width, height);
	}

	@Override
	public GL10 getGL() {
		return null;
	}
}
