/* Stand-in for the Play Billing client's AcknowledgePurchaseParams: the token to acknowledge. */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    final String token;

    private AcknowledgePurchaseParams(String token) { this.token = token; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String token;

        public Builder setPurchaseToken(String t) { token = t; return this; }

        public AcknowledgePurchaseParams build() { return new AcknowledgePurchaseParams(token); }
    }
}
