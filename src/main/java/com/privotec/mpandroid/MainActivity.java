/*
 * Runs the game as a Cocos2d-x activity. onCreate loads the native libraries, injects the platform
 * services and gives each one this activity, then waits for the window to get focus before wiring
 * the publishing SDK. initRelativeLayout adds an overlay layout to the inherited frame layout and,
 * on its first call only, runs initPSDK. initPSDK registers the appshelf, banner, rewarded-ad,
 * social-game and analytics delegates with ServiceManager and then starts it. Lifecycle callbacks
 * forward resume, pause, start and stop to the SDK life-cycle manager, the ad services and the
 * social game service, and notification extras from intents go to LocalNotificationCallback.
 */
package com.privotec.mpandroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.inject.Inject;
import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mobile.services.AnalyticsService;
import com.privotec.mobile.services.AppLauncherService;
import com.privotec.mobile.services.AppRaterService;
import com.privotec.mobile.services.AppRewardedAdsDelegate;
import com.privotec.mobile.services.ApplicationService;
import com.privotec.mobile.services.AudioManagerService;
import com.privotec.mobile.services.AudioRecorder;
import com.privotec.mobile.services.CameraService;
import com.privotec.mobile.services.ChartboostServiceImpl;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.CopaHelper;
import com.privotec.mobile.services.EmailComposerService;
import com.privotec.mobile.services.KeyValueStorage;
import com.privotec.mobile.services.LanguageService;
import com.privotec.mobile.services.LocalNotificationCallback;
import com.privotec.mobile.services.LocalNotificationReceiver;
import com.privotec.mobile.services.LocalNotificationService;
import com.privotec.mobile.services.NotificationService;
import com.privotec.mobile.services.PSDKBannersServiceDelegateJni;
import com.privotec.mobile.services.PSDKBannersServiceWrapper;
import com.privotec.mobile.services.ProgressDialogService;
import com.privotec.mobile.services.SocialGameDelegateWrapper;
import com.privotec.mobile.services.StartupDelegateImpl;
import com.privotec.mobile.services.TakeScreenShotInterface;
import com.privotec.mobile.services.UserDataService;
import com.privotec.mobile.services.VideoPlayerService;
import com.privotec.mobile.services.XmlService;
import com.privotec.mobile.services.YouTubeServiceBridge;
import com.privotec.mobile.services.di.DI;
import com.privotec.mobile.services.webview.WebViewService;
import com.privotec.publishingsdk.core.AnalyticsDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.AppshelfDelegate;
import com.privotec.publishingsdk.services.BannersDelegate;
import com.privotec.publishingsdk.services.SocialGameService;
import com.privotec.publishingsdk.socialgame.SocialGameServiceImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class MainActivity extends Cocos2dxActivity {

	public static final int WEBVIEW_ACTIVITY_INTENT_REQUESTCODE = 1;
	/**
	 * Upper bounds in whole diagonal inches, checked with less-than by getDeviceIdiom: below 6 is
	 * a phone, 6 or 7 is a mini tablet, and 8 or more is a tablet.
	 */
	public static final int PHONE_MAX_INCHES = 6;
	public static final int MINI_TABLET_INCHES = 8;
	
	static {
		// Runs once when the class initialises, before any instance exists. The libraries load in
		// this fixed order, with the shared C++ runtime first and the game library last.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("box2d");
		System.loadLibrary("cocos2d");
		System.loadLibrary("lua");
		System.loadLibrary("acs");
		System.loadLibrary("game");
	}
	
	/**
	 * The manager that initPSDK starts, for the social game service in onStart and onStop. While
	 * it is null those blocks are skipped.
	 */
	private static ServiceManager sm;
		
    /**
     * Filled by DI in onCreate. If injection throws, the error is only logged and these fields
     * stay null.
     */
    @Inject ChartboostServiceImpl mChartboostService;
    @Inject KeyValueStorage mKeyValueStorage;
    @Inject EmailComposerService mailService;
    @Inject AudioRecorder audioRecorder;
    @Inject AudioManagerService audioManagerService;
    @Inject AppLauncherService appLauncherService;
    @Inject UserDataService userDataService;
    @Inject CameraService cameraService;
    @Inject WebViewService webViewService;
    @Inject VideoPlayerService videoPlayerService;
    @Inject LocalNotificationService mLocalNotificationService;
    @Inject AnalyticsService analyticsService;
    @Inject ApplicationService applicationService;
    @Inject NotificationService notificationService;
    @Inject PSDKBannersServiceWrapper mBannerService;
    @Inject ProgressDialogService mProgressDialog;
    @Inject YouTubeServiceBridge mYouTubeBridge;
    @Inject AppRaterService appRaterService;
    @Inject LanguageService languageService;
    @Inject ConfigurationService configurationService;

    private AppLifeCycleMgr mAppLifeCycleMgr;
    /**
     * Static, so it outlives one activity instance. onSaveInstanceState sets it, and the next
     * onCreate reads it to build the layout and ads at once instead of waiting for window focus.
     */
    private static boolean mActivityDestroyed = false;

	@Override
		protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loads any extra libMG_ native libraries before the services are set up.
		loadMiniGames();
		
		try {
			// Builds an injector on the application context and fills every @Inject field of this
			// activity.
			DI.createInjector(getApplicationContext()).injectMembers(this);
		} catch (Exception e) {
			if (LOG_ENABLE) System.out.println("MainActivity - Injector failed.");
		}

		// These calls dereference injected fields, so they must come after injection. Each service
		// keeps this activity as its reference.
		appLauncherService.setMainActivity(this);
		mailService.setMainActivity(this);
		cameraService.setMainActivity(this);
		audioRecorder.setMainActivity(this);
		audioManagerService.setMainActivity(this);
		webViewService.setMainActivity(this);
		mLocalNotificationService.setMainActivity(this);
		LocalNotificationReceiver.setMainActivity(this);
		XmlService.setMainActivity(this);
        mKeyValueStorage.setMainActivity(this);
        mYouTubeBridge.setActivity(this);
        // The GL renderer set up by the base class also acts as the screenshot source for the
        // email composer.
        mailService.setScreenShotInterface(mGLSurfaceView.getRenderer());
        // While this activity is shown, the hardware volume keys change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		initAppRater();

		configurationService.setMainActivity(this);

		// Logs one device-info event that carries the size-based idiom, the device model and the
		// OS release.
		analyticsService.logEventWithParam3(AnalyticsService.FLURRY_EVENT_DEVICE_INFO, AnalyticsService.FLURRY_PARAM_DEVICE_IDIOM, getDeviceIdiom(), AnalyticsService.FLURRY_PARAM_DEVICE_MODEL, Build.MODEL, AnalyticsService.FLURRY_PARAM_DEVICE_SYSTEM_VERSION, Build.VERSION.RELEASE, false);

        mChartboostService.initialized(this, configurationService.get("chartboostId"), configurationService.get("chartboostSignature"));
        // Any orientation value other than exactly "landscape", null included, locks the screen to
        // portrait.
        if ("landscape".equals(configurationService.get("orientation")))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initInterstitialAdGeneratorService();

        // After a recreation the layout and ads are built here and the flag is reset. On a fresh
        // start onWindowFocusChanged builds them on first focus instead.
        if (mActivityDestroyed) {
            mActivityDestroyed = false;
            initRelativeLayout();
            handleAds();
        }

        // tap source 1: the activity was started by the notification
        handleNotification(getIntent(), 1);
        mProgressDialog.initService(this);
    }
	
	/**
	 * The inch count is truncated before the test. A 5.9-inch screen gives 5, a phone; 7.9 gives
	 * 7, a mini tablet; 10.1 gives 10, a tablet.
	 */
	private String getDeviceIdiom() {
		int inches = getScreenInches();
		if (inches < PHONE_MAX_INCHES) {
			return AnalyticsService.FLURRY_VALUE_DEVICE_IDIOM_PHONE;
		} else if (inches < MINI_TABLET_INCHES) {
			return AnalyticsService.FLURRY_VALUE_DEVICE_IDIOM_MINI_TABLET;
		} else {
			return AnalyticsService.FLURRY_VALUE_DEVICE_IDIOM_TABLET;
		}
	}
	
	private int getScreenInches() {
	    DisplayMetrics dm = new DisplayMetrics();
	    WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    display.getMetrics(dm);
	    // Inches on each axis are pixels divided by that axis's physical dpi, and the diagonal
	    // follows by Pythagoras. Example: 1080x1920 at 480 dpi gives 2.25 and 4.0 inches and a
	    // diagonal of about 4.59, returned as 4.
	    double x = Math.pow(dm.widthPixels/dm.xdpi,2);
	    double y = Math.pow(dm.heightPixels/dm.ydpi,2);
	    double screenInches = Math.sqrt(x+y);
	    return (int) screenInches;
	}

    // check if activity was launched from notification with extra parameters
    public static void handleNotification( Intent intent, int tapSource ) {
		try {
			if (intent != null) {
				Bundle bundles = intent.getExtras();
				if (bundles != null) {
					// Only extras that carry a notification_id count as a notification tap.
					// extra_params and notification_message may be null and are passed on
					// unchanged.
					String notificationId = bundles.getString("notification_id");
					if (notificationId != null) {
						String extraParams = bundles.getString("extra_params");
						String notificationMessage = bundles.getString("notification_message");
						LocalNotificationCallback callback = new LocalNotificationCallback();
						callback.notificationTapped(notificationId, notificationMessage, extraParams, tapSource);
					}
				}
			}
		} catch (Exception e) {
			// Any exception while reading the extras is printed and swallowed, so neither onCreate
			// nor onNewIntent is aborted by this call.
			e.printStackTrace();
		}
	}

	private void initAppRater()
	{
		// Gives the app rater the inherited handler together with the application and
		// configuration services.
		appRaterService.setMainActivity(this, mHandler, applicationService, configurationService);
	}

    PSDKBannersServiceDelegateJni    mBannerServiceDelegate = null;

    /**
     * Sends the SDK's banner callbacks to a JNI delegate. mRelativeLayout is handed to
     * ServiceManager as the banner container, so it must already exist; initRelativeLayout
     * guarantees that.
     */
    private void initBannerService() {
        mBannerServiceDelegate = new PSDKBannersServiceDelegateJni();

        BannersDelegate bannersDelegate = new BannersDelegate() {
            @Override
            public void onBannerConfigurationUpdate() {
                mBannerServiceDelegate.onBannerConfigurationUpdate();
            }

            @Override
            public void onBannerFailed() {
                mBannerServiceDelegate.onBannerFailed();
            }

            @Override
            public void onBannerShown() {
                mBannerServiceDelegate.onBannerShown();
            }};

        ServiceManager.setBannersDelegateAndLayout(mRelativeLayout, bannersDelegate);

        mBannerService.init(this);

    }

    /**
     * The appshelf, banner, rewarded-ad and social-game delegates are registered statically before
     * ServiceManager.start. The analytics delegate, log level and life-cycle settings are then
     * applied to the started manager.
     */
    private void initPSDK()
    {
    	this.initPSDKAppShelfService();

        initBannerService();

        Map<String, String> adsConfig = configurationService.getAdsConfig();
		// Rewarded ads are wired only when the configuration has a non-empty ads map. The delegate
		// gets the same landscape test that onCreate uses.
		if (null != adsConfig && !adsConfig.isEmpty()) {
			Boolean isLandscape = false;
			String orientationStr = configurationService.get("orientation");
			if (null != orientationStr && orientationStr.equals("landscape")) {
				isLandscape = true;
			}

			ServiceManager.setRewardedAdsDelegate(new AppRewardedAdsDelegate(
					MainActivity.this, isLandscape));

		}
        ServiceManager.setSocialGameDelegate(new SocialGameDelegateWrapper());
        // The started manager is also kept in the static sm, which onStart and onStop read.
        ServiceManager manager = sm = ServiceManager.start(this,
				new StartupDelegateImpl(this),
            languageService.getPreferredLanguage());
        manager.initializeAnalyticsWithDelegate(new AnalyticsDelegate() {
            @Override
            public void init(String theParam) {
            }

            @Override
            public void logEvent(String event, Map<String, String> map, boolean timed) {
                // The map is split into two parallel lists in iteration order, so keys.get(i)
                // pairs with values.get(i). A null map sends two empty lists.
                List<String> keys = new ArrayList<String>();
                List<String> values = new ArrayList<String>();

                if (map != null) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        keys.add(entry.getKey());
                        values.add(entry.getValue());
                        System.out.println(entry.getKey() + "/" + entry.getValue());
                    }
                }
                analyticsService.logEventWithParamsDict(event, keys, values, timed);
            }

            @Override
            public void endLogEvent(String event, Map<String, String> map) {
                // Only the event name is used to end a timed event; the map is ignored.
                analyticsService.endTimedEvent(event);
            }

            @Override
            public void endSession() {
            }
        });
		
		// psdkLogLevel must be a decimal integer string. A missing or empty value skips the call
		// entirely.
		String level = configurationService.get("psdkLogLevel");
		if (level != null && !level.isEmpty()) {
			try {
				manager.setLogLevel(Integer.parseInt(level));
			} catch (NumberFormatException e) {
				// keep the default log level
			}
		}
		
        mAppLifeCycleMgr = manager.getAppLifeCycleMgr();
        String pauseStr = configurationService.get("pauseMinutesBeforeRestart");
        // pauseMinutesBeforeRestart is given in minutes and converted to seconds, with a default
        // of 3600. For example, "1.5" gives 90. A non-numeric value throws NumberFormatException
        // out of initPSDK.
        float pauseTimeBeforeRestart = (pauseStr == null || pauseStr.isEmpty() ? 60 * 60 : (Float.parseFloat(pauseStr) * 60));

        pauseStr = configurationService.get("pauseSecondsBeforeNewSession");
        // pauseSecondsBeforeNewSession is already in seconds, with a default of 300.
        float pauseTimeToNewSession = (pauseStr == null || pauseStr.isEmpty() ? 5 * 60 : Float.parseFloat(pauseStr));

        // Both values are truncated to whole seconds, and the new-session pause is passed first.
        mAppLifeCycleMgr.setConfigParams((long) pauseTimeToNewSession, (long) pauseTimeBeforeRestart);
        // onResume is called by hand when the activity's own onResume had already run before
        // mAppLifeCycleMgr existed; on a recreated activity this runs in onCreate, before it.
        if (mIsForeground)
            mAppLifeCycleMgr.onResume();
    }
    
    /**
     * Runs unless usePlatformAppshelf is exactly "yes". It registers an appshelf delegate that
     * reports the end of the start animation to native code and plays requested sounds through
     * Cocos2dx, plus a location delegate that shows mute alerts.
     */
    private void initPSDKAppShelfService() {
		String usePlatformAppshelfStr = configurationService.get("usePlatformAppshelf");

    	if (usePlatformAppshelfStr == null || usePlatformAppshelfStr.compareTo("yes") != 0) {
    		String appshelfLocationsStr = configurationService.get("appshelfLocations");
    		
    		if (null != appshelfLocationsStr && !appshelfLocationsStr.isEmpty()) {
    			String[] locations = appshelfLocationsStr.split(",");
    			
    			Map<String, String> locationsMap = new HashMap<String, String>(locations.length);
    			
    			for (String location : locations) {
    				String[] locationPair = location.split("=");
    				locationsMap.put(locationPair[0], locationPair[1]);
    			}
    		}
    		
    	      AppshelfDelegate appshelfDelegate = new AppshelfDelegate() {

					  @Override
					  public void onStartAnimationEnded() {
						  new ActionUtilsWrapperJni().onAppshelfStartAnimationEnded();
					  }

                      @Override
                      public void onPlaySound(String filename) {
                          Cocos2dxHelper.playEffectWithPitch(filename, 1.0f, 0.0f, 1.0f, 1);
                          System.out.println("please play me: " + filename);
                      }
            };
            ServiceManager.setAppshelfDelegate(appshelfDelegate);

			LocationAlertCreator mLocationCreator = new LocationAlertCreator(configurationService) {
				@Override
				public void displayMuteAlert(String title, String okButtonTitle, String dontShowAgainButtonTitle, String content, String muteId) {
					// Forwards to the activity, which builds the dialog on the UI thread with this
					// activity as its context.
					MainActivity.this.displayMuteAlert(title, okButtonTitle, dontShowAgainButtonTitle, content, muteId);
				}
			};
    		ServiceManager.setLocationMgrDelegate(mLocationCreator);
    	}
	}


   	/**
   	 * Safe to call from any thread because the dialog is built and shown inside runOnUiThread.
   	 * Both buttons share one MuteAlertClickListener, which tells them apart by the button id it
   	 * receives.
   	 */
   	public void displayMuteAlert(final String muteTitle, final String okButtonTitle, final String dontShowAgainButtonTitle, final String content, final String muteId) {
   		runOnUiThread(new Runnable() {
   			@Override
   			public void run() {
   				MuteAlertClickListener listener = new MuteAlertClickListener(MainActivity.this);
   				new AlertDialog.Builder(MainActivity.this)
   						.setTitle(muteTitle)
   						.setMessage(content)
   						.setPositiveButton(okButtonTitle, listener)
   						.setNegativeButton(dontShowAgainButtonTitle, listener)
   						.show();
   			}
   		});
   	}

	/**
	 * Makes initRelativeLayout do its work only once per activity instance, even though
	 * onWindowFocusChanged calls it on every focus change.
	 */
	private boolean mAdsStarted = false;

	private void initRelativeLayout(){

        if (!mAdsStarted) {
			mAdsStarted = true;
			// The overlay fills the inherited frame layout and becomes the parent for banners and
			// the YouTube view.
			mRelativeLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			mRelativeLayout.setLayoutParams(relativeParam);
			mFramelayout.addView(mRelativeLayout);
			mYouTubeBridge.setRelativeLayout(mRelativeLayout);
			// mRelativeLayout must be assigned before this call, because initBannerService passes
			// it to ServiceManager.
			initPSDK();
			super.initAds();
        }
    }

	private void loadMiniGames() {
		// Scans the lib directory under the app's data directory. Each regular file whose name
		// starts with libMG_ is loaded by absolute path, and nothing is loaded if the directory is
		// absent.
		String libDir = getContext().getApplicationInfo().dataDir + "/lib";
		if (new File(libDir).isDirectory())
		{
			File[] files = new File(libDir).listFiles();
			
			for (File f : files)
			{
				if (f.isFile() && (f.getName().startsWith("libMG_")))
				{
					System.load(f.getAbsolutePath());
				}
			}
		}
	}



	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        // First focus is where the overlay and ads normally start. Later calls return immediately
        // because mAdsStarted is already set.
        initRelativeLayout();
	}    	

	
	public RelativeLayout getRelativeLayout() {
		return mRelativeLayout;
	}

	
	/**
	 * Blocks the caller until the renderer has a GL context, using the renderer itself as the
	 * monitor. It returns when another thread notifies on the renderer. An interrupt ends the wait
	 * early and is only logged.
	 */
	public void waitForSurfaceCreation() {
		final TakeScreenShotInterface takeScreenShotInterface = mGLSurfaceView.getRenderer();
		synchronized (takeScreenShotInterface) {	

			if (takeScreenShotInterface.getGL() == null) {
				try {
					takeScreenShotInterface.wait();
				} catch (final InterruptedException e) {
					if (LOG_ENABLE) System.out.println("waitForSurfaceCreation failed to wait, InterruptedException: " + e.getMessage());
				}
			}
		}
	}
		
    /**
     * True between onResume and onPause. isAppInBackGround reads it, and initPSDK reads it to
     * replay a resume that happened before the life-cycle manager existed.
     */
    private boolean mIsForeground = false;
    
	@Override
	protected void onResume() {
		super.onResume();

        // Stays null until initPSDK has run, so the first resume of a fresh start is skipped here
        // and replayed by initPSDK.
        if (mAppLifeCycleMgr != null) {
            mAppLifeCycleMgr.onResume();
        }
        mInterstitialAdGeneratorService.onResume();
        mIsForeground = true;

        if(mYouTubeBridge != null)
        {
        	mYouTubeBridge.reloadYouTubeUrl();
        }

	}

    @Override
    protected void onPause() {
        // Cleared before the SDK hears about the pause, so a background check made during onPaused
        // already sees the app as backgrounded.
        mIsForeground = false;

        if (mAppLifeCycleMgr != null) {
            mAppLifeCycleMgr.onPaused();
        }
        super.onPause();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The web view request code closes the web view. The social game request codes go to the
		// SDK's social game service, but only when both the manager and the service exist. Every
		// other code falls through to the base class.
		if (requestCode == WEBVIEW_ACTIVITY_INTENT_REQUESTCODE) {
			webViewService.onWebViewClosed();
		} else if (requestCode == SocialGameServiceImpl.REQUEST_SIGN_IN ||
				requestCode == 1662 ||
				requestCode == 1663) {

			// results of the social game screens
			ServiceManager manager = ServiceManager.instance();
			if (manager != null) {
				SocialGameService sgs = manager.getSocialGameService();
				if (sgs != null) {
					sgs.onActivityResult(requestCode, resultCode, data);
				}
			}
		} else {
		    super.onActivityResult(requestCode, resultCode, data);
		}
	}

	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // tap source 2: the notification was tapped while the activity was running
        handleNotification(intent, 2);
    }

    @Override
    public void onBackPressed()    {
        // Back first tries to close a Chartboost view. Default back handling runs only when
        // nothing was closed or the service is missing.
        if (mChartboostService == null || !mChartboostService.close()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mChartboostService.onStop();
        // sm stays null until initPSDK has run, so an onStop before that skips the social game
        // service.
        if (sm != null) {
            SocialGameService sgs = sm.getSocialGameService();
            if (sgs != null) {
                sgs.connect();
            }
        }
        stopAnalytics();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mChartboostService.onStart();
        // Any web view left open is closed each time the activity is started again.
        webViewService.closeWebView();
        // As in onStop, the social game service is skipped until initPSDK has stored the manager
        // in sm.
        if (sm != null) {
            SocialGameService sgs = sm.getSocialGameService();
            if (sgs != null) {
                sgs.connect();
            }
        }
        startAnalytics();

        (new CopaHelper()).writeAnalitics();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        // Marks the next onCreate as a recreation, so that it rebuilds the layout and ads without
        // waiting for window focus.
        mActivityDestroyed = true;
    }

    /**
     * Tells the base class the app is in the background whenever the activity is not between
     * onResume and onPause.
     */
    @Override
    protected boolean isAppInBackGround() {
		if (MainActivity.this == null) {
			return true;
		}

        if (isForeground()) {
            return false;
        }
        return true;
    }

    public boolean isForeground() {
        return mIsForeground;
    }


};
