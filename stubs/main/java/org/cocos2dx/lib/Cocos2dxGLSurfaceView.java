package org.cocos2dx.lib;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the engine's GL view: a plain view whose renderer takes screenshots of the
 * activity's window.
 */
public class Cocos2dxGLSurfaceView extends View {

	private final Cocos2dxRenderer renderer;

	public Cocos2dxGLSurfaceView(Activity activity) {
		super(activity);
		renderer = new Cocos2dxRenderer(activity);
	}

	public Cocos2dxRenderer getRenderer() {
		return renderer;
	}
}
