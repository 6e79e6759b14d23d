// Stand-in for Google Play Billing, which no registry serves: a client that connects and answers every purchase as not paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClient {
    public static class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean connecting, ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored, so this client never reaches a store.
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    // Connects; the listener hears OK on the main looper (unless endConnection came first).
    public void startConnection(BillingClientStateListener stateListener) {
        connecting = true;
        main.post(() -> {
            if (!connecting) return;
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        connecting = false;
        ready = false;
    }

    // The flow is launched, but the purchase is never paid: the listener hears USER_CANCELED on the main looper.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not connected.");
        if (params.productId == null) return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No product id.");
        main.post(() -> listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "Purchase not paid."), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    // Only a test's own call: makes a purchase of productId go through. The listener hears OK with one
    // PURCHASED purchase on the main looper. Nothing in the stand-in or the app calls this.
    public void completePurchaseForTest(String productId) {
        if (!ready) throw new IllegalStateException("Client is not connected.");
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                Collections.singletonList(new Purchase(productId, Purchase.PurchaseState.PURCHASED))));
    }
}
