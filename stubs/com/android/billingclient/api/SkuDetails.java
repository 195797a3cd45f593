// Stand-in for the Play Billing SkuDetails class, written for this project; the store answers unpaid.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
