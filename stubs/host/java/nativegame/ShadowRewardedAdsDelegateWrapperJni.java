package nativegame;

import com.privotec.mobile.services.RewardedAdsDelegateWrapperJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's side of RewardedAdsDelegateWrapperJni (see NativeGame).
 */
@Implements(RewardedAdsDelegateWrapperJni.class)
public class ShadowRewardedAdsDelegateWrapperJni {

	@Implementation
	protected void adDidClose() {
		NativeGame.record("adDidClose");
	}

	@Implementation
	protected void adIsNotReady() {
		NativeGame.record("adIsNotReady");
	}

	@Implementation
	protected void adIsReady() {
		NativeGame.record("adIsReady");
	}

	@Implementation
	protected void adShouldNotReward() {
		NativeGame.record("adShouldNotReward");
	}

	@Implementation
	protected void adShouldReward() {
		NativeGame.record("adShouldReward");
	}

	@Implementation
	protected void adWillShow() {
		NativeGame.record("adWillShow");
	}
}
