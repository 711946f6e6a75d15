/* Stand-in for the Play Billing client's BillingFlowParams: the products a purchase flow buys. */
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    final List<ProductDetailsParams> list;

    private BillingFlowParams(List<ProductDetailsParams> list) { this.list = list; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private List<ProductDetailsParams> list;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> l) { list = l; return this; }

        /**
         * Builds from any list, even null or empty, while the real Play Billing client refuses a
         * flow without product details.
         */
        public BillingFlowParams build() { return new BillingFlowParams(list); }
    }

    public static class ProductDetailsParams {
        final ProductDetails details;

        private ProductDetailsParams(ProductDetails details) { this.details = details; }

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private ProductDetails details;

            public Builder setProductDetails(ProductDetails d) { details = d; return this; }

            public ProductDetailsParams build() { return new ProductDetailsParams(details); }
        }
    }
}
