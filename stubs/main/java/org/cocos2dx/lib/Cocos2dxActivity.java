package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mobile.services.AdMobInterstitialAdGeneratorService;
import com.privotec.mobile.services.AnalyticsService;
import com.privotec.mobile.services.AppLauncherService;
import com.privotec.mobile.services.AppRaterService;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.InterstitialAdGeneratorService;
import com.privotec.mobile.services.billing.InAppPurchaseServiceBase;
import com.privotec.mobile.services.di.DI;

/**
 * Stand-in for the Cocos2d-x engine's Java activity (the engine is not in the repo): a frame
 * layout holding a view in place of the GL surface, a handler on the main looper (message 4
 * shows the rate dialog), the analytics it starts on creation and stops, the interstitial
 * service, the back button sent to the game, and its in-app purchase hooks and message boxes,
 * handed to the billing service.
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
		// A plain view stands in for the engine's GL surface; nothing renders into it.
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		mFramelayout.addView(mGLSurfaceView);
		setContentView(mFramelayout);
		startAnalytics();
	}

	/** The interstitial service for the game, with AdMob behind it when admobInterstitialId is set. */
	protected void initInterstitialAdGeneratorService() {
		mInterstitialAdGeneratorService = DI.getRootInjector().getInstance(InterstitialAdGeneratorService.class);
		String adUnitId = DI.getRootInjector().getInstance(ConfigurationService.class).get("admobInterstitialId");
		if (adUnitId != null && !adUnitId.isEmpty()) {
			mInterstitialAdGeneratorService.setDelegate(new AdMobInterstitialAdGeneratorService(this, adUnitId));
		}
	}

	/** The engine's own ad hook; the publishing SDK places this app's ads. */
	protected void initAds() {
	}

	/** The engine's own ad hook; the publishing SDK places this app's ads. */
	protected void handleAds() {
	}

	@Override
	public void onBackPressed() {
		new ActionUtilsWrapperJni().backButtonPressed();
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

	private static InAppPurchaseServiceBase billing() {
		return DI.getRootInjector().getInstance(InAppPurchaseServiceBase.class);
	}

	public boolean isPurchasedImpl(String key) {
		return billing().isPurchasedImpl(key);
	}

	public void markInAppAsPurchasedImpl(String key) {
		billing().markInAppAsPurchasedImpl(key);
	}

	/** Buys the product the billing service has chosen, on the UI thread. */
	public void purchase() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				billing().purchaseImpl();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		billing().activityResult(requestCode, resultCode, data);
	}

	public static void showMessageBox(String title, String message) {
		showInfoMessage(title, message, null);
	}

	/** An alert on the UI thread; with a URL, its "Help" button opens it. */
	public static void showInfoMessage(final String title, final String message, final String url) {
		final Activity activity = (Activity) sContext;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
						.setPositiveButton(android.R.string.ok, null);
				if (url != null) {
					builder.setNeutralButton("Help", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					});
				}
				builder.show();
			}
		});
	}
}
