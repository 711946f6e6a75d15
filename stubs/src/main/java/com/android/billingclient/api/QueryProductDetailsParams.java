/* Stand-in for the Play Billing client's QueryProductDetailsParams: the products a query asks for. */
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) { this.products = products; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private List<Product> products;

        public Builder setProductList(List<Product> l) { products = l; return this; }

        public QueryProductDetailsParams build() { return new QueryProductDetailsParams(products); }
    }

    public static class Product {
        final String id;

        private Product(String id) { this.id = id; }

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private String id;

            public Builder setProductId(String i) { id = i; return this; }

            /**
             * The type is dropped here, while the real Play Billing client keeps it on the
             * product.
             */
            public Builder setProductType(String type) { return this; }

            public Product build() { return new Product(id); }
        }
    }
}
