package org.cocos2dx.lib;

/**
 * Stand-in for the engine's sound helper: it plays nothing and keeps the last sound asked for.
 */
public class Cocos2dxHelper {

	private static String sLastEffect;

	public static void playEffectWithPitch(String path, float pitch, float pan, float gain, int loop) {
		sLastEffect = path;
	}

	public static String getLastEffect() {
		return sLastEffect;
	}
}
