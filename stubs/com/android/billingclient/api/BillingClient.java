// Stand-in for the Play Billing BillingClient class, written for this project; the store answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * As shipped, every client is the unpaid stand-in: billing is unavailable and nothing is bought.
 * Tests may set {@link #store} to a paying client of their own and must put {@link #UNPAID} back.
 */
public abstract class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    /** Makes the client that Builder.build() returns. */
    @FunctionalInterface
    public interface Store {
        BillingClient create(PurchasesUpdatedListener listener);
    }

    public static final Store UNPAID = Unpaid::new;

    /** The store in use; only tests should change it. */
    public static Store store = UNPAID;

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract void queryPurchasesAsync(String skuType, PurchasesResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return store.create(listener);
        }
    }

    /** The shipped store: always unavailable, never sells anything. */
    private static final class Unpaid extends BillingClient {
        private final PurchasesUpdatedListener listener;

        Unpaid(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        private static BillingResult unavailable() {
            return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available here");
        }

        private static void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }

        @Override
        public void startConnection(BillingClientStateListener l) {
            post(() -> l.onBillingSetupFinished(unavailable()));
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
            post(() -> l.onSkuDetailsResponse(unavailable(), null));
        }

        @Override
        public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
            post(() -> l.onQueryPurchasesResponse(unavailable(), new ArrayList<>()));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            post(() -> listener.onPurchasesUpdated(unavailable(), null));
            return unavailable();
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
            post(() -> l.onConsumeResponse(unavailable(), params.getPurchaseToken()));
        }
    }
}
