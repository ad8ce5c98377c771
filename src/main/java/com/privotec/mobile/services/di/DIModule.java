package com.privotec.mobile.services.di;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.privotec.mobile.services.ApplicationService;

/**
 * The app's default bindings: the Android context and the ApplicationService built on it.
 */
public class DIModule extends AbstractModule {

	private final Context context;

	public DIModule( Context context ) {
		this.context = context;
	}

	@Override
	protected void configure() {
		bind( Context.class ).toInstance( context );
		bind( ApplicationService.class ).toInstance( new ApplicationService( context ));
	}
}
