/*
 * Two maps keyed by SKU. IabHelper fills them through the package-private adders during an
 * inventory query, and callers read them through the public getters.
 */
package com.privotec.mobile.services.billing.google.v3.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The SKU details and the purchases the store reported.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<>();
    /**
     * Adding an entry whose SKU is already present replaces the earlier entry.
     */
    private final Map<String, Purchase> mPurchases = new HashMap<>();

    /**
     * Null for a SKU that was not queried or had no price.
     */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuDetails.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }
}
