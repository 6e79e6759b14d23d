package app;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;

public class BillingClientHolder {
    private static BillingClient client;

    /**
     * Returns the stored client when it is non-null, otherwise builds one and stores it.
     */
    public static BillingClient getClient(Context context, PurchasesUpdatedListener listener) {
        return client == null ? client = createClient(context, listener) : client;
    }

    private static BillingClient createClient(Context context, PurchasesUpdatedListener listener)
    {
        // Builds with pending purchases enabled. The listener receives purchase updates.
        return BillingClient.newBuilder(context).enablePendingPurchases().setListener(listener).build();
    }
}
