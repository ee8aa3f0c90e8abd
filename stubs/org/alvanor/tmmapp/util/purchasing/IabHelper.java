/*
 * Stand-in for Google Play in-app billing, which can't be had here. It never takes a payment:
 * setup succeeds, the inventory lists the stand-in catalogue's price for each SKU asked, and a SKU
 * is owned, or its purchase flow completes, only when a test's own call to setOwnedForTest marked it.
 */
package org.alvanor.tmmapp.util.purchasing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

    /** The stand-in catalogue's price for every SKU. */
    static final String CATALOGUE_PRICE = "$1.99";

    private static final Set<String> ownedSkus = new HashSet<String>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDisposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: whether the store reports this SKU as owned and lets its purchase complete. */
    public static void setOwnedForTest(String sku, boolean owned) {
        if (owned) ownedSkus.add(sku); else ownedSkus.remove(sku);
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(true, "Setup successful (stand-in store)"));
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                for (String sku : moreSkus) {
                    inventory.addSkuDetails(new SkuDetails(sku, CATALOGUE_PRICE));
                    if (ownedSkus.contains(sku)) {
                        inventory.addPurchase(new Purchase(sku));
                    }
                }
                listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful"), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        post(new Runnable() {
            @Override
            public void run() {
                if (ownedSkus.contains(sku)) {
                    listener.onIabPurchaseFinished(new IabResult(true, "Purchase successful"), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(false, "Purchase not made: the stand-in store takes no payment"), null);
                }
            }
        });
    }

    public void dispose() {
        mDisposed = true;
    }

    /** Answers come later on the main thread, and not at all once disposed. */
    private void post(final Runnable answer) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    answer.run();
                }
            }
        });
    }
}
