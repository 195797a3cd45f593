// Stand-in for the Play Billing BillingClientStateListener class, written for this project; the store answers unpaid.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
