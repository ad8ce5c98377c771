package com.privotec.mobile.services;

import com.google.inject.Injector;
import com.privotec.mobile.services.di.DI;

import java.lang.reflect.Field;

import nativegame.NativeGame;

import org.robolectric.RuntimeEnvironment;

/**
 * The injector is static and outlives a test's application: this drops it and lets this test's
 * PrivotecApplication build it again, as it does when the app starts, with a game that has heard
 * nothing yet.
 */
public final class FreshApp {

	public static Injector start() throws Exception {
		Field rootInjector = DI.class.getDeclaredField("rootInjector");
		rootInjector.setAccessible(true);
		// With the static field cleared, getRootInjector returns the injector that this onCreate
		// builds.
		rootInjector.set(null, null);
		// Calls and values recorded by the native game are cleared, so only this test's calls
		// count.
		NativeGame.reset();
		RuntimeEnvironment.getApplication().onCreate();
		return DI.getRootInjector();
	}
}
