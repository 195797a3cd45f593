// Stand-in for the Play Billing PurchasesUpdatedListener class, written for this project; the store answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
