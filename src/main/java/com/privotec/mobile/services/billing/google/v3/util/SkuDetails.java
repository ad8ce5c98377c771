/*
 * Immutable pair of a SKU and its price text, kept exactly as PlayStore.getPrice returned it,
 * without parsing.
 */
package com.privotec.mobile.services.billing.google.v3.util;

/**
 * What the store sells a SKU for.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
