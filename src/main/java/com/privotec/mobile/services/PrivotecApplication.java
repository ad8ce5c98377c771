/*
 * Application subclass that, when the process starts, builds the dependency injector from the
 * application context and injects its own fields; an injector failure is caught and only logged
 * when logging is enabled.
 */
package com.privotec.mobile.services;

import android.app.Application;

import com.google.inject.Inject;
import com.privotec.mobile.services.di.DI;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PrivotecApplication extends Application {

	@Inject
	ConfigurationService configurationService;
	
	@Override
	public void onCreate() {
		super.onCreate();
		try{
			DI.createInjector(getApplicationContext()).injectMembers(this);
		}catch (Exception e) {
			if (Cocos2dxActivity.LOG_ENABLE) System.out.println("PrivotecApplication - Injector failed.");
		}
	}

}
