package nativegame;

import com.privotec.mobile.services.ActionUtilsWrapperJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's side of ActionUtilsWrapperJni (see NativeGame).
 */
@Implements(ActionUtilsWrapperJni.class)
public class ShadowActionUtilsWrapperJni {

	@Implementation
	protected void inAppPurchaseComplete() {
		NativeGame.record("inAppPurchaseComplete");
	}

	@Implementation
	protected void inAppPurchaseRefund() {
		NativeGame.record("inAppPurchaseRefund");
	}

	@Implementation
	protected void newPurchase(String consumableID) {
		NativeGame.record("newPurchase", consumableID);
	}

	@Implementation
	protected void backButtonPressed() {
		NativeGame.record("backButtonPressed");
	}

	@Implementation
	protected void notifyCameraTookPicture() {
		NativeGame.record("notifyCameraTookPicture");
	}

	@Implementation
	protected void setVar(String varName, float varValue) {
		NativeGame.record("setVar", varName, varValue);
		NativeGame.vars.put(varName, varValue);
	}

	@Implementation
	protected float getVar(String varName) {
		return NativeGame.var(varName);
	}

	@Implementation
	protected void onChartboostCached(String location) {
		NativeGame.record("onChartboostCached", location);
	}

	@Implementation
	protected boolean onChartboostLoad(String location, boolean hasCachedVideo) {
		NativeGame.record("onChartboostLoad", location, hasCachedVideo);
		return true;
	}

	@Implementation
	protected void onChartboostClose(String location) {
		NativeGame.record("onChartboostClose", location);
	}

	@Implementation
	protected void onInterstitialAdReceived(boolean isAdGeneratorActive) {
		NativeGame.record("onInterstitialAdReceived", isAdGeneratorActive);
	}

	@Implementation
	protected void onInterstitialAdClose() {
		NativeGame.record("onInterstitialAdClose");
	}

	@Implementation
	protected void onAppshelfStartAnimationEnded() {
		NativeGame.record("onAppshelfStartAnimationEnded");
	}

	@Implementation
	protected boolean displayGateBeforeRateUs(String customRateDialogText) {
		NativeGame.record("displayGateBeforeRateUs", customRateDialogText);
		return NativeGame.gatePassed;
	}
}
