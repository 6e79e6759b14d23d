// Stand-in for Google Play Billing, which no registry serves: a purchase of one product.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String productId;
    private final int state;

    Purchase(String productId, int state) {
        this.productId = productId;
        this.state = state;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return state;
    }
}
