// Stand-in for Google Play Billing, which no registry serves: what to buy; this stand-in names the product by id alone (setProductId).
package com.android.billingclient.api;

public class BillingFlowParams {
    final String productId;

    private BillingFlowParams(String productId) {
        this.productId = productId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productId;

        /**
         * Play Billing's builder has no such call; it takes a list of ProductDetailsParams
         * instead.
         */
        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(productId);
        }
    }
}
