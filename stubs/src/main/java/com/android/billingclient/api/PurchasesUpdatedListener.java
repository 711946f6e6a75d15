/* Stand-in for the Play Billing client's PurchasesUpdatedListener: hears a purchase flow's outcome. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
