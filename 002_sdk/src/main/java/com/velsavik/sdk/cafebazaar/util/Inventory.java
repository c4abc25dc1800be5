/*
 * Collects, in order, the Bazaar purchases IabHelper adds; only this package can create or fill
 * it, and readers get a copy.
 */
package com.velsavik.sdk.cafebazaar.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases Bazaar holds for this app.
 */
public class Inventory {
    private final List<Purchase> purchases = new ArrayList<>();

    Inventory() {
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }

    void addPurchase(Purchase p) {
        purchases.add(p);
    }
}
