/* Stand-in for the Play Billing client's ConsumeResponseListener: hears a consume's result. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
