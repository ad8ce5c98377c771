/*
 * Builds an AdMob ad request from configuration and, when run, loads it into the interstitial held
 * by the given service. Configuration is fetched through the root injector and read anew on every
 * run, not captured at construction.
 */
package com.privotec.mobile.services;

import com.google.android.gms.ads.AdRequest;
import com.privotec.mobile.services.di.DI;

import java.util.Set;

class LoadAdRunnable implements Runnable {

    final AdMobInterstitialAdGeneratorService service;

    LoadAdRunnable( AdMobInterstitialAdGeneratorService service ) {
        super();
        this.service = service;
    }

    private AdRequest createAdRequest() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        ConfigurationService configurationService = DI.getRootInjector().getInstance( ConfigurationService.class );

        String testDevices = configurationService.get( "testDevice" );
        // testDevice holds a JSON array string, parsed by the service's helper. Each entry is
        // registered as a test device, and a missing key adds none.
        if ( testDevices != null ) {
            Set<String> jsonArrayStringToSetArray = AdMobInterstitialAdGeneratorService
                    .jsonArrayStringToSetArray( testDevices );
            for ( String testDevice : jsonArrayStringToSetArray ) {
                adRequestBuilder.addTestDevice( testDevice );
            }
        }

        String adsForChildDirectedTreatment = configurationService
                .get( "adsForChildDirectedTreatment" );

        // Defaults to child-directed: a missing or empty value, or any value other than "no" in
        // any letter case, gives true; e.g. "No" gives false and "false" gives true.
        boolean tagForChildDirectedTreatment = adsForChildDirectedTreatment == null
                || adsForChildDirectedTreatment.isEmpty()
                || !adsForChildDirectedTreatment.equalsIgnoreCase( "no" );

        adRequestBuilder.tagForChildDirectedTreatment( tagForChildDirectedTreatment );

        AdRequest adRequest = adRequestBuilder.build();

        return adRequest;
    }

    @Override
    public void run() {
        AdRequest adRequest = createAdRequest();
        // service.mInterstitial must already exist when this runs.
        service.mInterstitial.loadAd( adRequest );
    }

}
