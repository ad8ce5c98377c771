/*
 * Immutable holder of the one purchased SKU; the inventory and the consume calls use it as their
 * key.
 */
package com.privotec.mobile.services.billing.google.v3.util;

/**
 * A purchase of one SKU.
 */
public class Purchase {
    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku;
    }
}
