/*
 * Stand-in for Google Play in-app billing (see IabHelper): a SKU of the stand-in catalogue.
 */
package org.alvanor.tmmapp.util.purchasing;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    SkuDetails(String sku, String price) {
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
