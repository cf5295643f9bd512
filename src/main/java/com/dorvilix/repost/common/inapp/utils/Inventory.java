/*
 * Owned purchases keyed by SKU, filled only from IabHelper's package; a second purchase of one SKU
 * replaces the first.
 */
package com.dorvilix.repost.common.inapp.utils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
