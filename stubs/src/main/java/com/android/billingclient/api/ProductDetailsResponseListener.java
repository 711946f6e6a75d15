/* Stand-in for the Play Billing client's ProductDetailsResponseListener: hears a product query's result. */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList);
}
