package com.velsavik.sdk.cafebazaar.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases Bazaar holds for this app, by sku.
 */
public class Inventory {
    Map<String, Purchase> purchaseMap = new LinkedHashMap<>();

    Inventory() {
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchaseMap.values());
    }

    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}
