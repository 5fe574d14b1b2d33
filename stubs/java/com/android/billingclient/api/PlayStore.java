/*
 * Stand-in for Google Play's store side of the billing service, which is not reachable here: the
 * products it sells and the purchases this user owns. It answers unpaid: a purchase flow ends
 * without payment unless a test sets paid.
 */
package com.android.billingclient.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayStore {
    /** The store's products by product ID, given by whoever plays the store in a run or a test. */
    public static final Map<String, SkuDetails> products = new ConcurrentHashMap<>();
    /** The purchases this user owns, by purchase token, until they are consumed. */
    public static final Map<String, Purchase> owned = new ConcurrentHashMap<>();
    /** Whether a purchase flow is paid; it is not, but where a test sets it. */
    public static volatile boolean paid = false;

    private PlayStore() {
    }
}
