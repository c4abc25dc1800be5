/*
 * Keeps purchases and product details in memory, each in a map keyed by product id, and answers
 * lookups over them. Callers add entries through the package-private add methods, and getPurchases
 * returns a new list each time.
 */
package com.velsavik.sdk.pay.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地支付状态信息
 */
public class PurchaseStore {
    Map<String, PurchaseDetails> details = new HashMap<>();
    Map<String, PurchaseInfo> purchases = new HashMap<>();

    PurchaseStore() {
    }

    /**
     * 获取商品id列表
     *
     * @param itemType 道具类型
     * @return 商品id
     */
    List<String> getProductIdsByType(String itemType) {
        List<String> ids = new ArrayList<>();
        // Compares each stored purchase's itemType with equals, so an empty result means no stored
        // purchase has that type.
        for (PurchaseInfo purchase : purchases.values()) {
            if (purchase.getItemType().equals(itemType)) {
                ids.add(purchase.getProductId());
            }
        }

        return ids;
    }

    /**
     * 获取所有商品
     *
     * @return 所有商品信息
     */
    public List<PurchaseInfo> getPurchases() {
        // Returns a copy of the values, so changes to the list do not affect the map. The order
        // follows the HashMap and is not defined.
        return new ArrayList<>(purchases.values());
    }

    void addDetails(PurchaseDetails d) {
        details.put(d.getProductId(), d);
    }

    void addPurchase(PurchaseInfo info) {
        // Because the product id is the key, a later purchase of the same product replaces the
        // earlier one. addDetails keys its map the same way.
        purchases.put(info.getProductId(), info);
    }
}
