package nativegame;

import com.privotec.mobile.services.GameDataManagerWrapperJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's side of GameDataManagerWrapperJni (see NativeGame): it keeps the scores.
 */
@Implements(GameDataManagerWrapperJni.class)
public class ShadowGameDataManagerWrapperJni {

	@Implementation
	protected boolean scoreExists(String name) {
		return NativeGame.scores.containsKey(name);
	}

	@Implementation
	protected void setScore(String name, int score) {
		NativeGame.record("setScore", name, score);
		NativeGame.scores.put(name, score);
	}

	@Implementation
	protected int getScore(String name) {
		Integer score = NativeGame.scores.get(name);
		return score == null ? 0 : score;
	}
}
