/*
 * Sends the SDK's platform-server calls over HttpURLConnection. Every named call goes through
 * call, which logs the body, POSTs it through httpRequest and checks that the answer parses as a
 * JSON object before returning the raw text. httpRequest signs the exact UTF-8 bytes it sends
 * using sign, and read gathers the answer. The base URL, key and algorithm are static, so all
 * instances share them. setDebugOption and setPlatformServerSecretKey must both run before any
 * call; otherwise the URL has no host or the Mac cannot be built.
 */
package com.dortalin.platform;

import android.util.Base64;

import com.dortalin.HandonLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls of the game's platform server: each POSTs the caller's JSON to the base URL plus the
 * call's path, signed with an HMAC of the body in the X-Signature header, and returns the answer
 * text. An HTTP error throws IOException and an answer that is not JSON throws JSONException.
 */
public class HandonPlatformApi {
    private static final String LOG_TAG = "HandonPlatformApi";

    private static final String SIGNATURE_HEADER = "X-Signature";

    private static String PLATFORM_DEV_V1 = "http://192.168.0.3:8001/v1";
    private static String PLATFORM_LIVE_V1 = "http://platform.studio.example:8001/v1";
    /**
     * Set by setDebugOption; httpRequest puts it in front of the path, so a call made earlier
     * builds a URL with no scheme and fails with MalformedURLException.
     */
    private static String PLATFORM_URL = "";

    private static String serverUrl = null;
    private static String secretKey = "";
    private static String algorithm = "";

    /**
     * Points the API at another server. The host sets it before initSDK; setDebugOption keeps it.
     */
    public static void setServerUrl(String baseUrl) {
        serverUrl = baseUrl;
    }

    public void setDebugOption(boolean isDebug) {
        // An explicit URL wins over both built-in ones whatever isDebug is, so a host that set a
        // local server keeps it even with isDebug false.
        if (serverUrl != null) {
            PLATFORM_URL = serverUrl;
        } else if (isDebug) {
            PLATFORM_URL = PLATFORM_DEV_V1;
        } else {
            PLATFORM_URL = PLATFORM_LIVE_V1;
        }
    }

    /**
     * Algorithm is a javax.crypto.Mac name, e.g. HmacSHA256.
     */
    public static void setPlatformServerSecretKey(String key, String algorithmName) {
        secretKey = key;
        algorithm = algorithmName;
    }

    /**
     * POSTs body to the base URL plus path and returns the answer text.
     */
    public static String httpRequest(String path, String body) throws IOException {
        // The same byte array is signed and written, so the signature covers exactly the body the
        // server receives.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(PLATFORM_URL + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty(SIGNATURE_HEADER, sign(bytes));
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();
            return read(connection);
        } finally {
            connection.disconnect();
        }
    }

    private static String sign(byte[] bytes) throws IOException {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), algorithm));
            // NO_WRAP keeps the Base64 text on one line; a line break inside a header value would
            // corrupt the request.
            return Base64.encodeToString(mac.doFinal(bytes), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // An unknown algorithm name or an unusable key comes out as IOException, so callers
            // handle it like a network failure.
            throw new IOException(e);
        }
    }

    private static String read(HttpURLConnection connection) throws IOException {
        // HttpURLConnection throws IOException here for a status of 400 or more, which is how HTTP
        // errors reach the caller.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            text.write(buffer, 0, n);
        }
        in.close();
        // Decoding once after all chunks are joined keeps intact a multi-byte UTF-8 character
        // split across two 4096-byte reads.
        return text.toString("UTF-8");
    }

    private static String call(String path, String json_info) throws IOException, JSONException {
        HandonLog.d(LOG_TAG, "request " + path + " : " + json_info);
        String result = httpRequest(path, json_info);
        // Parsed only to reject answers that are not a JSON object; the parsed value is dropped
        // and the original text returned.
        new JSONObject(result);
        return result;
    }

    public String logTrace(String json_info) throws IOException, JSONException {
        return call("/log/trace", json_info);
    }

    public String guestLogin(String json_info) throws IOException, JSONException {
        return call("/user/guest_login", json_info);
    }

    public String linkFirebase(String json_info) throws IOException, JSONException {
        return call("/user/link_firebase", json_info);
    }

    public String linkSNS(String json_info) throws IOException, JSONException {
        return call("/user/link_sns", json_info);
    }

    public String userByFuid(String json_info) throws IOException, JSONException {
        return call("/user/by_fuid", json_info);
    }

    public String couponUse(String json_info) throws IOException, JSONException {
        return call("/coupon/use", json_info);
    }

    public String concurrentUser(String json_info) throws IOException, JSONException {
        return call("/user/concurrent", json_info);
    }

    public String receipt_validation(String json_info) throws IOException, JSONException {
        return call("/receipt/validation", json_info);
    }

    public String check_validation(String json_info) throws IOException, JSONException {
        return call("/receipt/check_validation", json_info);
    }

    public String updateInfo(String json_info) throws IOException, JSONException {
        return call("/user/update_info", json_info);
    }

    public String updatePushInfo(String json_info) throws IOException, JSONException {
        return call("/user/update_push_info", json_info);
    }

    public String getReceipt(String json_info) throws IOException, JSONException {
        return call("/receipt/list", json_info);
    }

    public String getMaintenance(String json_info) throws IOException, JSONException {
        return call("/maintenance", json_info);
    }

    public String getNoticeUrl(String json_info) throws IOException, JSONException {
        return call("/notice/url", json_info);
    }

    /**
     * GETs the JSON object at linkPath under the base URL.
     */
    public JSONObject getMaintenanceObject(String linkPath) throws IOException, JSONException {
        // No request method or body is set, so this is a plain GET without the X-Signature header.
        HttpURLConnection connection = (HttpURLConnection) new URL(PLATFORM_URL + linkPath).openConnection();
        try {
            return new JSONObject(read(connection));
        } finally {
            connection.disconnect();
        }
    }
}
