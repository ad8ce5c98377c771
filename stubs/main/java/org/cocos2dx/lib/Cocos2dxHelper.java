package org.cocos2dx.lib;

/**
 * Stand-in for the engine's sound helper: it plays nothing.
 */
public class Cocos2dxHelper {

	public static void playEffectWithPitch(String path, float pitch, float pan, float gain, int loop) {
	}
}
