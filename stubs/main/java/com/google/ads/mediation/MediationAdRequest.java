package com.google.ads.mediation;

/**
 * Stand-in for the AdMob SDK: the mediation request passed to custom events.
 */
public class MediationAdRequest {
}
