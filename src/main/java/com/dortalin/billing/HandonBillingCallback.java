/*
 * Declares the listener the billing module notifies at each stage (store connection, product
 * lookup for purchase, and price lookup), each with an int result code from the nested constant
 * classes, where 0 is success and negatives are failures.
 */
package com.dortalin.billing;

public interface HandonBillingCallback {

    void onStoreConnection(final HandonBillingMod mod, int cbCode);

    void onCheckProduct(final HandonBillingMod mod, int cbCode);
    void onGetProductPrice(final HandonBillingMod mod, int cbCode);

    public class OpenStore {
        static int CONNECTION_CANCEL = -2;
        static int CONNECTION_FAIL = -1;
        static int CONNECTION_OK = 0;
    }

    public class CheckProduct {
        static int CONNECTION_FAIL = -1;
        static int PRODUCT_NULL = -2;
        static int PRODUCT_EMPTY = -3;
        static int PRODUCT_GET = 0;
    }

    /**
     * Same code values as CheckProduct, but reported through onGetProductPrice instead of
     * onCheckProduct.
     */
    public class GetProductPrice {
        static int CONNECTION_FAIL = -1;
        static int PRODUCT_NULL = -2;
        static int PRODUCT_EMPTY = -3;
        static int PRODUCT_GET = 0;
    }


}
