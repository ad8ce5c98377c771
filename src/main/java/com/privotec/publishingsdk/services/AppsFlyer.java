package com.privotec.publishingsdk.services;

/**
 * Install and purchase reports.
 */
public interface AppsFlyer {
    void reportPurchase(String purchaseId, String currencyISO);
}
