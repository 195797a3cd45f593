// Stand-in for the Play Billing ConsumeResponseListener class, written for this project; the store answers unpaid.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
