/*
 * Verifies a Google Play purchase receipt with a platform server and reports the result to an SDK
 * callback. BackgroundTask starts a coroutine on the main dispatcher and runs
 * verifyDeveloperPayload on the default dispatcher. It then turns the outcome into a result code
 * and calls onSuccess or onFail.
 */
package com.dortalin.billing.util

import com.android.billingclient.api.Purchase
import com.dortalin.HandonLog
import com.dortalin.HandonSDK
import com.dortalin.SDKCallback
import com.dortalin.platform.HandonPlatformApi
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

public class Coroutine {
    companion object {
        val LOG_TAG: String = "HandonSDK Coroutine"
        /**
         * Every BackgroundTask call writes these shared companion fields, so overlapping calls
         * read whichever values were stored last.
         */
        var mPurchase: Purchase? = null
        var mMsg: String? = null
        var ret_val: Int = 0

        private var mCallback: SDKCallback? = null
        @JvmStatic fun BackgroundTask(purchase: Purchase, cb: SDKCallback) {

            CoroutineScope(Dispatchers.Main).launch {
                // Receipt check runs off the main thread; its result code is 0 on success
                val result = async(Dispatchers.Default){
                    try {
                        mPurchase = purchase
                        mMsg = verifyDeveloperPayload(purchase)
                        0
                    } catch (e: IOException) {
                        e.printStackTrace()
                        mMsg = e.toString()
                        // Only IOException and JSONException become result codes; any other
                        // exception propagates out of await.
                        Integer.parseInt(HandonSDK.ERROR_IOEXCEPTION)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        mMsg = e.toString()
                        Integer.parseInt(HandonSDK.ERROR_JSONEXCEPTION)
                    }
                }
                // await suspends without blocking the main thread, so the log and the callback
                // below run on the main thread.
                ret_val = result.await()
                HandonLog.d(LOG_TAG, "Check receipt finished - code:${ret_val}" +
                        ", message:${mMsg}" +
                        ", purchase:${mPurchase}")
                if(cb != null) {
                    if(ret_val != 0) {
                        // A nonzero code is reported under the receipt-check error category,
                        // together with the code as a string and the exception text.
                        cb.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_BILLING_CHECKRECEIPT, ret_val.toString(), mMsg))
                    } else {
                        cb.onSuccess(mMsg)
                    }
                } else {
                    HandonLog.e(LOG_TAG, "CheckReceiptTask error, callback isn't set.")
                }
            }
        }

        @Throws(IOException::class, JSONException::class)
        fun verifyDeveloperPayload(p: Purchase): String {
                // The request body combines a fixed platform tag with the purchase's original JSON
                // and its signature.
                val obj = JSONObject()
                obj.put("platform", "google")
                obj.put("receipt", p.originalJson)
                obj.put("signature", p.signature)
                val result = HandonPlatformApi.httpRequest("", obj.toString());
                // A response that is not JSON, or that lacks a status key, throws JSONException,
                // which BackgroundTask maps to its JSON error code.
                return JSONObject(result)["status"].toString()
        }
    }
 }
