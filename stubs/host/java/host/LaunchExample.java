package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.PSDKBannersServiceWrapper;
import com.privotec.mobile.services.di.DI;
import com.privotec.mpandroid.MainActivity;
import com.privotec.publishingsdk.core.ServiceManager;

import configserver.ConfigServer;
import nativegame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The launch example (README's run command). It plays the host's part only: the application and
 * MainActivity start under Robolectric (create, start, resume, window focus), with the
 * configuration-server stand-in in place of the SDK's server, the main looper runs, and it
 * prints what the app did. It prints; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

	private static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		System.out.println(indent + view.getClass().getSimpleName() + id + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	@Test
	public void launch() throws Exception {
		ConfigServer server = new ConfigServer();
		ConfigurationService settings = DI.getRootInjector().getInstance(ConfigurationService.class);
		settings.getAdsConfig().put("serverDomain", server.getDomain());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== Layout shown");
		print(controller.get().getWindow().getDecorView(), "  ");
		System.out.println("== Settings read");
		for (String key : new String[] {"store", "orientation", "analyticsProvider", "chartboostId", "admobInterstitialId",
				"psdkLogLevel", "pauseMinutesBeforeRestart", "pauseSecondsBeforeNewSession"}) {
			System.out.println("  " + key + " = " + settings.get(key));
		}
		System.out.println("  ads = " + settings.getAdsConfig());
		ServiceManager sdk = ServiceManager.instance();
		System.out.println("== Publishing SDK started: " + (sdk != null) + ", configuration asked: " + server.queries());
		System.out.println("  rewarded ads ready: " + sdk.getRewardedAdsService().isAdReady());
		PSDKBannersServiceWrapper banners = DI.getRootInjector().getInstance(PSDKBannersServiceWrapper.class);
		System.out.println("== Banners: active " + banners.isActive() + ", at top " + banners.isAlignedToTop()
				+ ", height " + banners.getAdHeight() + ", blocking view " + banners.isBlockingViewNeeded());
		System.out.println("== Analytics sent (Flurry)");
		for (String event : FlurryAgent.getEvents()) {
			System.out.println("  " + event);
		}
		System.out.println("== Calls into the game");
		for (String call : NativeGame.calls()) {
			System.out.println("  " + call);
		}
		server.stop();
	}
}
