/*
 * Stand-in for the Play Billing client (com.android.billingclient.api.BillingClient). It is the
 * store itself, in memory: a test's own calls fill it. addProduct(id, price) puts a one-time
 * product with its formatted price on sale; setPaid(true) makes every later purchase flow get paid
 * (by default none is: the PurchasesUpdatedListener hears USER_CANCELED); reset() empties the
 * store and sets it back to unpaid; purchases() lists the purchases the store holds as owned and
 * not consumed. A paid purchase gets a new order id and token, a receipt (see Purchase) and an
 * SHA1withRSA signature of it by the store's key. Consuming removes the purchase, acknowledging
 * marks it acknowledged; an unknown token answers ITEM_NOT_OWNED. Every answer to a listener is
 * posted to the main looper, as the real client answers on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, String> products = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Random random = new Random();
    private static boolean paid;
    private static KeyPair key;

    public static void addProduct(String id, String price) { products.put(id, price); }

    public static void setPaid(boolean p) { paid = p; }

    public static List<Purchase> purchases() { return new ArrayList<>(owned.values()); }

    public static void reset() {
        products.clear();
        owned.clear();
        paid = false;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) { this.context = context; }

        public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }

        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

        public BillingClient build() { return new BillingClient(context, listener); }
    }

    private static BillingResult result(int code) { return new BillingResult(code, ""); }

    public void startConnection(BillingClientStateListener l) {
        main.post(() -> l.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            if (products.containsKey(p.id)) {
                found.add(new ProductDetails(p.id, products.get(p.id)));
            }
        }
        main.post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }
        List<Purchase> bought = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.list) {
            bought.add(sell(p.details.getProductId()));
        }
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), bought));
        return result(BillingResponseCode.OK);
    }

    private Purchase sell(String productId) {
        try {
            JSONObject json = new JSONObject()
                .put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                    random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)))
                .put("packageName", context.getPackageName())
                .put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID() + "." + UUID.randomUUID())
                .put("acknowledged", false);
            Purchase purchase = signed(json);
            owned.put(purchase.getPurchaseToken(), purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase signed(JSONObject json) {
        try {
            if (key == null) {
                key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            }
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(key.getPrivate());
            s.update(json.toString().getBytes("UTF-8"));
            return new Purchase(json.toString(), Base64.getEncoder().encodeToString(s.sign()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        int code = owned.remove(params.token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> l.onConsumeResponse(result(code), params.token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase p = owned.get(params.token);
        if (p != null) {
            try {
                owned.put(params.token, signed(new JSONObject(p.getOriginalJson()).put("acknowledged", true)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        int code = p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> l.onAcknowledgePurchaseResponse(result(code)));
    }
}
