package com.privotec.mobile.services.di;

import android.content.Context;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds a single app-wide Guice injector.
 */
public class DI {
	private static Injector rootInjector = null;
	
	/**
	 * Called once when creating the root injector for the app
	 * @param context the android context to use
	 * @param modules the additional modules to add to the default DIModule
	 * @return the new injector
	 */
	public static Injector createInjector( Context context, Module... modules ) {
		// Only the first call builds the injector; later calls return it and ignore their context
		// and modules.
		if ( rootInjector == null ) {
			List<Module> moduleList = new ArrayList<Module>();
			moduleList.add( new DIModule( context ));
			moduleList.addAll( Arrays.asList( modules ));
			rootInjector = Guice.createInjector( moduleList );
		}
		return rootInjector;
	}
	
	/**
	 * Same as the other overload, except DIModule is not added, so the caller must supply every
	 * binding.
	 */
	public static Injector createInjector( Module...modules ) {
		if ( rootInjector == null ) {
			List<Module> moduleList = new ArrayList<Module>();
			moduleList.addAll( Arrays.asList( modules ));
			rootInjector = Guice.createInjector( moduleList );
		}
		return rootInjector;
	}
	
	/**
	 * @return the root injector for this app.
	 */
	public static Injector getRootInjector() {
		// Null until one of the createInjector methods has run.
		return rootInjector;
	}
}
