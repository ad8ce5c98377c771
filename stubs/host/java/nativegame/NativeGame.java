package nativegame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native game (C++ engine and game code, not in the repo): the shadows of the
 * *Jni classes record here every call the Java side makes into the game, as
 * "method(arg1, arg2)", and keep the state that the game would hand back.
 */
public class NativeGame {

	private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	static final Map<String, Float> vars = Collections.synchronizedMap(new HashMap<String, Float>());
	static final Map<String, Integer> scores = Collections.synchronizedMap(new HashMap<String, Integer>());

	/** What the grown-ups' gate before "rate us" answers: true, passed, unless a test says not. */
	public static boolean gatePassed = true;

	static void record(String method, Object... args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof int[]) {
				args[i] = ((int[]) args[i]).length + " pixels";
			}
		}
		String call = method + Arrays.deepToString(args).replace('[', '(').replace(']', ')');
		calls.add(call);
		System.out.println("native game: " + call);
	}

	/** The calls received so far, oldest first. */
	public static List<String> calls() {
		synchronized (calls) {
			return new ArrayList<String>(calls);
		}
	}

	/** Waits up to ten seconds for a call made from another thread. */
	public static boolean awaitCall(String call) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (calls().contains(call)) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** The game's variable of that name, 0 when never set. */
	public static float var(String name) {
		Float value = vars.get(name);
		return value == null ? 0f : value;
	}

	public static void reset() {
		calls.clear();
		vars.clear();
		scores.clear();
		gatePassed = true;
	}
}
