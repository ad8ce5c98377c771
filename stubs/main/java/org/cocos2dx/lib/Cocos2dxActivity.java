package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privotec.mobile.services.AnalyticsService;
import com.privotec.mobile.services.AppLauncherService;
import com.privotec.mobile.services.AppRaterService;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.InterstitialAdGeneratorService;
import com.privotec.mobile.services.di.DI;

/**
 * Stand-in for the Cocos2d-x engine's Java activity (the engine is not in the repo): a frame
 * layout holding a view in place of the GL surface, a handler on the main looper (message 4
 * shows the rate dialog), and the analytics start and stop of the engine.
 */
public class Cocos2dxActivity extends Activity {

	public static boolean LOG_ENABLE = false;
	public static String mInAppKey = null;

	/** AppRaterService.app_launched sends it when the rate prompt is due. */
	static final int HANDLER_SHOW_RATE_DIALOG = 4;

	private static Context sContext;

	protected FrameLayout mFramelayout;
	protected Cocos2dxGLSurfaceView mGLSurfaceView;
	protected Handler mHandler;
	protected RelativeLayout mRelativeLayout;
	protected InterstitialAdGeneratorService mInterstitialAdGeneratorService;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == HANDLER_SHOW_RATE_DIALOG) {
					AppRaterService.showRateDialog(Cocos2dxActivity.this,
							DI.getRootInjector().getInstance(AppLauncherService.class));
					return true;
				}
				return false;
			}
		});
		mFramelayout = new FrameLayout(this);
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		mFramelayout.addView(mGLSurfaceView);
		setContentView(mFramelayout);
	}

	/**
	 * Starts the backend named by analyticsProvider ("google", else Flurry) with analyticsId.
	 */
	public void startAnalytics() {
		ConfigurationService configurationService = DI.getRootInjector().getInstance(ConfigurationService.class);
		AnalyticsService analyticsService = DI.getRootInjector().getInstance(AnalyticsService.class);
		analyticsService.setMainActivity(this);
		analyticsService.start(configurationService.get("analyticsId"),
				!"google".equals(configurationService.get("analyticsProvider")));
	}

	public void stopAnalytics() {
		DI.getRootInjector().getInstance(AnalyticsService.class).stop();
	}

	protected boolean isAppInBackGround() {
		return false;
	}
}
