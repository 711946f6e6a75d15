package com.dortalin;

/**
 * Answer of an asynchronous call: info is the result's JSON, or on failure the text of
 * HandonSDK.getErrorInfo.
 */
public interface SDKCallback {
    void onSuccess(String info);

    void onFail(String info);
}
