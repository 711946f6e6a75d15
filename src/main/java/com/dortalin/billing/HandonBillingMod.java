/*
 * Wraps the Play Billing client as one shared instance that either buys or prices a configured
 * list of one-time products. Callers chain whereToUse, setContentsList, optionally setPurchaseType
 * and setBillingModuleCallback, then call start for purchase or GetProductPrice for prices. Both
 * entry points lazily build one shared BillingClient, connect, and query product details. The
 * purchase path opens a billing flow per returned product, and the client's update listener routes
 * each completed purchase by PRODUCT_TYPE to consumption or acknowledgement. Final results reach
 * HandonSDK.callSDKResult as JSON addressed by objName and objMethod, while the price path appends
 * IDs and prices to caller-supplied lists.
 */
package com.dortalin.billing;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.dortalin.HandonLog;
import com.dortalin.HandonSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HandonBillingMod
{
    private Activity activity;
    private static final String LOG_TAG = "HandonSDK billingMod";
    private List<String> sku_contents_list;
    /**
     * Created on the first getInstance call; later calls return the same object, so any
     * configuration set earlier stays in place for the next caller.
     */
    private static HandonBillingMod INSTANCE;
    /**
     * Only decides how handlePurchase finishes a purchase; both product-details queries ask for
     * INAPP whatever this holds, and any value other than INAPP or SUBS makes handlePurchase
     * throw.
     */
    private String PRODUCT_TYPE = BillingClient.ProductType.INAPP;//기본값
    private BillingClient m_billingClient;
    /**
     * Static and shared by every report: each callSDKResult call uses whatever name and method
     * were last given to setObjString.
     */
    private static String objName = "";
    private static String objMethod = "";
    private HandonBillingCallback billingModuleCallback;

    /**
     * Lists supplied by the caller that addProductPrice appends to in place and never clears, so
     * they must be set and accept add before a price query returns; position i in both lists
     * describes the same product.
     */
    private List<String> m_billingGetProductPriceIDList;
    private List<String> m_billingGetProductPriceValueList;

    /**
     * JSON receipt of the purchase most recently handled by handlePurchaseINAPP, kept until the
     * consume callback reports it and resets it to empty. It is a single field, so the consume
     * callback sends whichever receipt was stored last.
     */
    private String originalJson = "";

    private HandonBillingMod()
    {

    }
    public static HandonBillingMod getInstance()
    {
        if(INSTANCE == null)
        {
            INSTANCE = new HandonBillingMod();
        }
        return INSTANCE;
    }

    /**
     * The pair set here becomes the first two arguments of every HandonSDK.callSDKResult report
     * from this module.
     */
    public void setObjString(String name, String method) {
        objName = name;
        objMethod = method;
    }
    public void setProductPriceIDList(List<String> priceIDList) {
        m_billingGetProductPriceIDList = priceIDList;
    }

    public void setProductPriceValueList(List<String> priceValueList) {
        m_billingGetProductPriceValueList = priceValueList;
    }


    /**
     * The activity is used to build the BillingClient and to host the purchase screen; start and
     * GetProductPrice throw if it was never set.
     */
    public HandonBillingMod whereToUse(Activity activity)
    {
        this.activity = activity;

        return this;
    }
    public HandonBillingMod setContentsList(List<String> contentsList)
    {
        this.sku_contents_list = contentsList;

        return this;
    }

    public HandonBillingMod setPurchaseType(String product_type)
    {
        this.PRODUCT_TYPE = product_type;
        return this;
    }

    public HandonBillingMod setBillingModuleCallback(HandonBillingCallback callback)
    {
        this.billingModuleCallback = callback;
        return this;
    }


    /**
     * Checks the configuration, builds the client if needed and starts connecting; the product
     * query and purchase screens follow asynchronously once the connection succeeds. For a
     * contents list of two IDs that both exist, a successful run launches two billing flows one
     * after the other.
     */
    public HandonBillingMod start()
    {
        if(this.activity == null)
        {
            throw new IllegalArgumentException("activity must be 'Not Null'");
        }
        if(this.sku_contents_list == null)
        {
            throw new IllegalArgumentException("sku product list must be 'not Null'");
        }
        if(this.sku_contents_list.size() == 0)
        {
            throw new IllegalArgumentException("sku product list size greater than '0'");
        }

        // Built only once and then reused by both start and GetProductPrice, so the builder keeps
        // the activity that was set at first build even if whereToUse later changes the stored
        // activity.
        if(m_billingClient == null)
        {
            // Pending one-time purchases are enabled, so onPurchasesUpdated can deliver purchases
            // that are not yet PURCHASED; handlePurchaseINAPP returns on those without reporting.
            m_billingClient = BillingClient.newBuilder(activity).setListener(purchaseUpdateListener).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        }
        getStoreBillingConnection();

        return this;
    }

    private void getStoreBillingConnection() {

        // Each call registers a fresh state listener. On OK it reports CONNECTION_OK before
        // running the query, so the callback always sees the connection result ahead of any
        // product result.
        m_billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
                {
                    if(billingModuleCallback != null) {
                        billingModuleCallback.onStoreConnection(HandonBillingMod.this, HandonBillingCallback.OpenStore.CONNECTION_OK);
                    }
                    getProduct();
                }
                else
                {
                    if(billingModuleCallback != null) {
                        billingModuleCallback.onStoreConnection(HandonBillingMod.this, HandonBillingCallback.OpenStore.CONNECTION_FAIL);
                    }
                }
            }

            // A dropped connection is only reported as CONNECTION_CANCEL; nothing here reconnects,
            // so a new start call is needed to connect again.
            @Override
            public void onBillingServiceDisconnected()
            {
                if(billingModuleCallback != null) {
                    billingModuleCallback.onStoreConnection(HandonBillingMod.this, HandonBillingCallback.OpenStore.CONNECTION_CANCEL);
                }
            }
        });
    }

    private void getProduct() {

        // start already rejects a null or empty list, so this return only matters if the list is
        // replaced between start and the connection callback.
        if (sku_contents_list == null || sku_contents_list.size() == 0)
        {
            //list is null or empty
            return;
        }
        List<QueryProductDetailsParams.Product> skuWithTypeList = new ArrayList<>();
        for (String skuString : sku_contents_list) {
            // Every ID is queried as INAPP, independent of PRODUCT_TYPE.
            skuWithTypeList.add(QueryProductDetailsParams.Product
                .newBuilder()
                .setProductId(skuString)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(skuWithTypeList)
                .build();

        ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {

            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // Outcomes are: a non-OK response gives CONNECTION_FAIL; OK with a null list gives
                // PRODUCT_NULL; OK with an empty list gives PRODUCT_EMPTY; otherwise PRODUCT_GET
                // is followed by a billing flow per product.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (productDetailsList == null)
                    {
                        if(billingModuleCallback != null)
                        {
                            billingModuleCallback.onCheckProduct(HandonBillingMod.this, HandonBillingCallback.CheckProduct.PRODUCT_NULL);
                        }
                        return;
                    }
                    if (productDetailsList.size() == 0)
                    {
                        if(billingModuleCallback != null)
                        {
                            billingModuleCallback.onCheckProduct(HandonBillingMod.this, HandonBillingCallback.CheckProduct.PRODUCT_EMPTY);
                        }
                        return;
                    }

                    if(billingModuleCallback != null)
                    {
                        billingModuleCallback.onCheckProduct(HandonBillingMod.this, HandonBillingCallback.CheckProduct.PRODUCT_GET);
                    }
                    // PRODUCT_GET is reported before any flow is launched, and each returned
                    // product gets its own launchBillingFlow call rather than one combined flow.
                    for (ProductDetails pro : productDetailsList) {
                        showBilling(pro);
                    }
                }
                else
                {
                    if(billingModuleCallback != null)
                    {
                        billingModuleCallback.onCheckProduct(HandonBillingMod.this, HandonBillingCallback.CheckProduct.CONNECTION_FAIL);
                    }
                }
            }
        };

        m_billingClient.queryProductDetailsAsync(
            queryProductDetailsParams,
            listener
        );
    }

    /**
     * Builds single-product flow params and opens the purchase screen on the currently stored
     * activity; the purchase outcome arrives later in purchaseUpdateListener, not here.
     */
    private void showBilling(ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
            BillingFlowParams.ProductDetailsParams
                .newBuilder()
                .setProductDetails(productDetails)
                .build()
        );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        m_billingClient.launchBillingFlow(activity, billingFlowParams);
    }
    /**
     * Receives the result of every flow launched by this client. OK with a list handles each
     * purchase. USER_CANCELED sends a FAIL report with a fixed message. Anything else, including
     * OK with a null list, sends FAIL with the client's response code and debug message.
     */
    private PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
        {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
            {
                for(Purchase purchase : purchases)
                {
                    handlePurchase(purchase);
                }
            }
            else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
            {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", billingResult.getResponseCode());
                    jsonObject.put("message", "USER_CANCELED");
                } catch (JSONException e) {
                    // A JSON error is only printed; the object built so far is still sent below.
                    e.printStackTrace();
                }
                HandonSDK.callSDKResult(objName, objMethod, "IAP", "FAIL", jsonObject.toString());
            }
            else
            {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", billingResult.getResponseCode());
                    jsonObject.put("message", billingResult.getDebugMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HandonSDK.callSDKResult(objName, objMethod, "IAP", "FAIL", jsonObject.toString());
            }
        }
    };

    /**
     * Dispatches on the configured PRODUCT_TYPE, not on anything read from the purchase itself.
     */
    private void handlePurchase(Purchase purchase) {

        HandonLog.d(LOG_TAG, "handlePurchase purchase:"+purchase.toString());

        switch (PRODUCT_TYPE) {
            case BillingClient.ProductType.INAPP:
                handlePurchaseINAPP(purchase);
                break;
            case BillingClient.ProductType.SUBS:
                handlePurchaseSUBS(purchase);
                break;
            default:
                throw new IllegalArgumentException("Undefined purchase type!");
        }
    }

    private void handlePurchaseINAPP(Purchase purchase) {
        HandonLog.d(LOG_TAG, "handlePurchaseINAPP purchase:"+purchase.toString());
        // Pending or unspecified purchases stop here with no report; only PURCHASED ones go on to
        // be consumed.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("payload", purchase.getDeveloperPayload());
            jsonObject.put("orderID", purchase.getOrderId());
            // The store's original JSON is embedded as a nested object. If it fails to parse, the
            // catch keeps payload and orderID but skips purchaseToken and signature.
            jsonObject.put("OriginalJson", new JSONObject(purchase.getOriginalJson()));
            jsonObject.put("purchaseToken", purchase.getPurchaseToken());
            jsonObject.put("signature", purchase.getSignature());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        originalJson = jsonObject.toString();

        HandonLog.i(LOG_TAG, "receipt:"+originalJson);

        // Consuming lets the same one-time product be bought again; the receipt is reported only
        // after the consume result arrives.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        m_billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    private ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            // On OK the stored receipt goes out as SUCCESS, otherwise the same receipt goes out as
            // FAIL; either way the field is cleared for the next purchase.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                HandonSDK.callSDKResult(objName, objMethod, "IAP", "SUCCESS", originalJson);
                originalJson = "";
            } else {
                HandonSDK.callSDKResult(objName, objMethod, "IAP", "FAIL", originalJson);
                originalJson = "";
            }
        }
    };

    /**
     * Only a PURCHASED subscription that is not yet acknowledged is acknowledged. Every other
     * state falls through, and this path sends nothing to callSDKResult.
     */
    private void handlePurchaseSUBS(Purchase purchase) {
        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PURCHASED:
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                    m_billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
                break;
        }
    }

    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            // the acknowledgement result is not used
            billingResult.getResponseCode();
        }
    };

    private void showToast(String message)
    {
        Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same checks and shared client as start, but the connection leads to a price query instead of
     * a purchase; both price lists should be set before this is called.
     */
    public HandonBillingMod GetProductPrice()
    {
        if(this.activity == null)
        {
            throw new IllegalArgumentException("activity must be 'Not Null'");
        }
        if(this.sku_contents_list == null)
        {
            throw new IllegalArgumentException("sku product list must be 'not Null'");
        }
        if(this.sku_contents_list.size() == 0)
        {
            throw new IllegalArgumentException("sku product list size greater than '0'");
        }

        if(m_billingClient == null)
        {
            m_billingClient = BillingClient.newBuilder(activity).setListener(purchaseUpdateListener).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        }
        getStorePriceBillingConnection();

        return this;
    }

    private void getStorePriceBillingConnection() {

        // This mirrors getStoreBillingConnection: CONNECTION_OK is reported first, then the price
        // query runs.
        m_billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
                {
                    if(billingModuleCallback != null) {
                        billingModuleCallback.onStoreConnection(HandonBillingMod.this, HandonBillingCallback.OpenStore.CONNECTION_OK);
                    }
                    getProductPrice();
                }
                else
                {
                    if(billingModuleCallback != null) {
                        billingModuleCallback.onStoreConnection(HandonBillingMod.this, HandonBillingCallback.OpenStore.CONNECTION_FAIL);
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                if(billingModuleCallback != null) {
                    billingModuleCallback.onStoreConnection(HandonBillingMod.this, HandonBillingCallback.OpenStore.CONNECTION_CANCEL);
                }

            }
        });
    }

    private void getProductPrice() {

        if (sku_contents_list == null || sku_contents_list.size() == 0)
        {
            //list is null or empty
            return;
        }

        List<QueryProductDetailsParams.Product> skuWithTypeList = new ArrayList<>();
        for (String skuString : sku_contents_list) {
            skuWithTypeList.add(QueryProductDetailsParams.Product
                .newBuilder()
                .setProductId(skuString)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(skuWithTypeList)
                .build();

        ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // Result codes follow the purchase path, except that PRODUCT_GET is reported after
                // all prices are appended, so the callback can read complete lists at that point.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    if (productDetailsList == null)
                    {
                        if(billingModuleCallback != null)
                        {
                            billingModuleCallback.onGetProductPrice(HandonBillingMod.this, HandonBillingCallback.GetProductPrice.PRODUCT_NULL);
                        }
                        return;
                    }
                    if (productDetailsList.size() == 0)
                    {
                        if(billingModuleCallback != null)
                        {
                            billingModuleCallback.onGetProductPrice(HandonBillingMod.this, HandonBillingCallback.GetProductPrice.PRODUCT_EMPTY);
                        }
                        return;
                    }

                    for (ProductDetails pro : productDetailsList) {
                        addProductPrice(pro);
                    }
                    if(billingModuleCallback != null)
                    {
                        billingModuleCallback.onGetProductPrice(HandonBillingMod.this, HandonBillingCallback.GetProductPrice.PRODUCT_GET);
                    }

                } else {
                    // A non-OK response is logged with its code before CONNECTION_FAIL is
                    // reported.
                    HandonLog.i(LOG_TAG, "[HANDON] onSkuDetailsResponse responseCode:"+billingResult.getResponseCode());
                    if(billingModuleCallback != null)
                    {
                        billingModuleCallback.onGetProductPrice(HandonBillingMod.this, HandonBillingCallback.GetProductPrice.CONNECTION_FAIL);
                    }
                }

            }
        };


        m_billingClient.queryProductDetailsAsync(
            queryProductDetailsParams,
            listener
        );
    }

    /**
     * Appends ID and formatted one-time price at matching positions, in the order the details list
     * returns them. For example, lists holding [x] after a query finding a and b become [x, a, b]
     * and [px, pa, pb].
     */
    private void addProductPrice(ProductDetails productDetails) {
        m_billingGetProductPriceIDList.add(productDetails.getProductId());
        m_billingGetProductPriceValueList.add(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
    }
}
