/*
 * Exercises HandonBillingMod purchases, subscriptions and price queries against the test-side
 * BillingClient, whose catalogue and paid flag each test sets. setUp drops the billing singleton
 * and resets the client before TestHost.start, so no product list or purchase survives from an
 * earlier test. Purchase and price replies go to Unity as JSON and are checked through
 * state.ret_code and the data object. The client's own purchase list shows whether a purchase was
 * consumed or acknowledged.
 */
package com.dortalin.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dortalin.HandonSDK;
import com.dortalin.TestHost;
import com.dortalin.example.HostActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private HostActivity activity;
    private HandonSDK sdk;

    @Before
    public void setUp() {
        TestHost.setStatic(HandonBillingMod.class, "INSTANCE", null);
        BillingClient.reset();
        // Only these two ids are known to the client, so a price query for any other id, such as
        // gem_99, finds nothing.
        BillingClient.addProduct("gem_10", "$0.99");
        BillingClient.addProduct("gem_50", "$4.99");
        activity = TestHost.start();
        sdk = HandonSDK.instance();
    }

    /**
     * In the replies checked here, 0 marks success and -1 failure.
     */
    private static int code(JSONObject msg) throws Exception {
        return msg.getJSONObject("state").getInt("ret_code");
    }

    @Test
    public void buyProduct() throws Exception {
        BillingClient.setPaid(true);
        sdk.billingStart("Shop", "OnIap", "gem_10");
        TestHost.idle();
        // The first two entries of a Unity message are the object and method passed to
        // billingStart; the third is the JSON text that TestHost.last parses.
        String[] sent = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("Shop", sent[0]);
        assertEquals("OnIap", sent[1]);
        JSONObject msg = TestHost.last();
        assertEquals(0, code(msg));
        JSONObject data = msg.getJSONObject("data");
        // The reply carries the raw receipt under OriginalJson and repeats its orderId and
        // purchaseToken at top level. An empty purchase list afterwards shows the one-time product
        // was consumed.
        JSONObject receipt = data.getJSONObject("OriginalJson");
        assertEquals("gem_10", receipt.getString("productId"));
        assertEquals(receipt.getString("orderId"), data.getString("orderID"));
        assertEquals(receipt.getString("purchaseToken"), data.getString("purchaseToken"));
        assertFalse(data.getString("signature").isEmpty());
        assertTrue("consumed", BillingClient.purchases().isEmpty());
    }

    @Test
    public void unpaidAndBlankPurchases() throws Exception {
        // With the paid flag still off, the purchase is answered with -1 and USER_CANCELED. A
        // blank product id then sends no message at all and buys nothing, even once payment is
        // allowed.
        sdk.billingStart("Shop", "OnIap", "gem_10");
        TestHost.idle();
        JSONObject msg = TestHost.last();
        assertEquals(-1, code(msg));
        assertEquals("USER_CANCELED", msg.getJSONObject("data").getString("message"));
        int count = UnityPlayer.messages.size();
        BillingClient.setPaid(true);
        sdk.billingStart("Shop", "OnIap", "  ");
        TestHost.idle();
        assertEquals(count, UnityPlayer.messages.size());
        assertTrue(BillingClient.purchases().isEmpty());
    }

    @Test
    public void subscriptionGetsAcknowledged() {
        BillingClient.setPaid(true);
        int count = UnityPlayer.messages.size();
        // A subscription is acknowledged rather than consumed, so it stays in the purchase list,
        // and this path sends nothing to Unity.
        HandonBillingMod.getInstance().whereToUse(activity).setContentsList(Arrays.asList("gem_50"))
                .setPurchaseType(BillingClient.ProductType.SUBS).start();
        TestHost.idle();
        List<Purchase> owned = BillingClient.purchases();
        assertEquals(1, owned.size());
        assertTrue(owned.get(0).isAcknowledged());
        assertEquals(count, UnityPlayer.messages.size());
    }

    @Test
    public void priceQuery() throws Exception {
        sdk.billingProductClear();
        sdk.billingAddProduct("gem_10");
        // gem_99 is unknown, so only two prices come back. They are kept in request order, gem_10
        // at index 0 and gem_50 at 1, with an empty string for the missing id.
        sdk.billingAddProduct("gem_99");
        sdk.billingAddProduct("gem_50");
        sdk.billingProductGetPrice("Shop", "OnPrice");
        TestHost.idle();
        assertEquals(0, code(TestHost.last()));
        assertEquals(2, sdk.billingProductDataSize());
        assertEquals("gem_10", sdk.billingProductGetData(0));
        assertEquals("gem_50", sdk.billingProductGetData(1));
        assertEquals("$0.99", sdk.billingProductGetPriceDataByID("gem_10"));
        assertEquals("$4.99", sdk.billingProductGetPriceDataByID("gem_50"));
        assertEquals("", sdk.billingProductGetPriceDataByID("gem_99"));

        // When every queried id is unknown, the reply is -1 and the product data list is left
        // empty.
        sdk.billingProductClear();
        sdk.billingAddProduct("gem_99");
        sdk.billingProductGetPrice("Shop", "OnPrice");
        TestHost.idle();
        assertEquals(-1, code(TestHost.last()));
        assertEquals(0, sdk.billingProductDataSize());
    }

    @Test
    public void startNeedsActivityAndProducts() {
        // Both start and GetProductPrice reject a call with no activity set. With an activity,
        // start still rejects a missing or empty product list, and the price query rejects an
        // empty one.
        HandonBillingMod mod = HandonBillingMod.getInstance();
        assertThrows(IllegalArgumentException.class, mod::start);
        assertThrows(IllegalArgumentException.class, mod::GetProductPrice);
        mod.whereToUse(activity);
        assertThrows(IllegalArgumentException.class, mod::start);
        mod.setContentsList(new ArrayList<>());
        assertThrows(IllegalArgumentException.class, mod::start);
        assertThrows(IllegalArgumentException.class, mod::GetProductPrice);
    }
}
