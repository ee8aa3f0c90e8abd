/*
 * Stand-in for Google Play in-app billing (see IabHelper): a purchase the stand-in store reports.
 */
package org.alvanor.tmmapp.util.purchasing;

public class Purchase {
    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
