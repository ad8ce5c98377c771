package com.privotec.mobile.services.di;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.privotec.mobile.services.ApplicationService;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.billing.InAppPurchaseServiceBase;
import com.privotec.mobile.services.billing.amazon.AmazonInAppPurchaseService;
import com.privotec.mobile.services.billing.google.GoogleInAppPurchaseService;

/**
 * The app's default bindings: the Android context, the ApplicationService built on it, and the
 * in-app purchase service of the configured store.
 */
public class DIModule extends AbstractModule {

	private final Context context;

	public DIModule( Context context ) {
		this.context = context;
	}

	@Override
	protected void configure() {
		bind( Context.class ).toInstance( context );
		// One ApplicationService for the whole injector, built on the same context.
		bind( ApplicationService.class ).toInstance( new ApplicationService( context ));
		// Singleton scope, so the store is chosen once from the configuration, on first use.
		bind( InAppPurchaseServiceBase.class ).toProvider( InAppPurchaseServiceProvider.class ).in( Singleton.class );
	}

	/**
	 * The in-app purchase service of the configured store, its members injected.
	 */
	static class InAppPurchaseServiceProvider implements Provider<InAppPurchaseServiceBase> {
		@Inject
		ConfigurationService configurationService;
		@Inject
		Injector injector;

		@Override
		public InAppPurchaseServiceBase get() {
			// Any store value but "amazon", none included, gives the Google service.
			InAppPurchaseServiceBase service = "amazon".equals( configurationService.get( "store" ))
					? new AmazonInAppPurchaseService() : new GoogleInAppPurchaseService();
			// Built with new, so its injected fields are filled here.
			injector.injectMembers( service );
			return service;
		}
	}
}
