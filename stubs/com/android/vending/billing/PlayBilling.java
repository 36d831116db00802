// Stand-in for Google Play billing: every purchase is answered unpaid unless a test's own call set that product paid.
package com.android.vending.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlayBilling {

    public interface PurchaseListener {
        /** paid false: not paid or cancelled. */
        void onPurchaseResult(String productId, boolean paid);
    }

    private static final Set<String> paidProducts = new HashSet<String>();
    private static final List<String> ownedProducts = new ArrayList<String>();

    /** For tests only: the next purchase of this product is paid (and then owned). */
    public static void setPaid(String productId) {
        paidProducts.add(productId);
    }

    /** For tests only: the user already owns this product, not yet consumed. */
    public static void setOwned(String productId) {
        ownedProducts.add(productId);
    }

    /** For tests only: nothing paid, nothing owned. */
    public static void reset() {
        paidProducts.clear();
        ownedProducts.clear();
    }

    /** Answers on the caller's thread. */
    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        boolean paid = paidProducts.remove(productId);
        if (paid) {
            ownedProducts.add(productId);
        }
        listener.onPurchaseResult(productId, paid);
    }

    /** The products owned and not yet consumed, oldest first. */
    public static List<String> getOwned() {
        return new ArrayList<String>(ownedProducts);
    }

    public static void consume(String productId) {
        ownedProducts.remove(productId);
    }
}
