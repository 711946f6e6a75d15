/*
 * Bridges a Unity game to native Android services through one lazily created singleton: a platform
 * server API, Firebase authentication and messaging, Google sign-in, store billing, AdMob rewarded
 * video, local notifications and in-app web pages. Unity calls a public method with a game object
 * name and a method name. The method runs the service call and passes the outcome to
 * callSDKResult, which wraps it in a "data" and "state" envelope and delivers it through
 * UnityPlayer.UnitySendMessage. onStart must run before initSDK, which reads the activity that
 * onStart stores. Service handles live in instance fields behind static getters and stay null
 * until their init step runs.
 */
package com.dortalin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.FirebaseApp;
import com.dortalin.admob.HandonAdMob;
import com.dortalin.admob.HandonAdMobCallback;
import com.dortalin.billing.HandonBillingCallback;
import com.dortalin.billing.HandonBillingMod;
import com.dortalin.firebase.HandonFirebase;
import com.dortalin.google.HandonGoogle;
import com.dortalin.platform.HandonPlatformApi;
import com.dortalin.util.AlarmReceiver;
import com.dortalin.util.CSActivity;
import com.dortalin.util.PopupViewActivity;
import com.dortalin.util.WebViewActivity;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HandonSDK {
    /**
     * Request codes for activity results. onActivityResult hands every code to the Google wrapper,
     * and RC_LOCAL_NOTIFICATION is the request code of both PendingIntents made by
     * reserveLocalNotification.
     */
    public static final int RC_FACEBOOK_SIGN_IN = 9011;
    public static final int RC_FIREBASE_MESSAGING = 999;
    public static final int RC_LOCAL_NOTIFICATION = 998;

    public static final int RC_GOOGLE_PERMISSIONS = 99;

    public static final int RC_GOOGLE_SIGN_IN = 9001;
    public static final int RC_GOOGLE_ACHIEVEMENTS= 9002;
    public static final int RC_GOOGLE_LEADERBOARDS = 9003;
    public static final int RC_GOOGLE_PURCHASE_REQUEST = 9004;
    public static final int RC_GOOGLE_SUBSCRIPTION_REQUEST = 9005;
    public static final int RC_GOOGLE_PLAYSERVICES_SIGN_IN = 9006;

    public static final int RC_ONE_STORE_PURCHASE = 9101;
    public static final int RC_ONE_STORE_LOGIN = 9102;

    /**
     * Error codes are numeric strings so they can sit in the "code" field built by getErrorInfo.
     * Each service has its own range, for example -1000 to -1005 for Firebase and -1200 to -1207
     * for Google.
     */
    public static final String ERROR_UNKNOWN = "-999";
    public static final String ERROR_IOEXCEPTION = "-998";
    public static final String ERROR_JSONEXCEPTION = "-997";
    public static final String ERROR_USERRECOVERABLEAUTHEXCEPTION = "-996";
    public static final String ERROR_GOOGLEAUTHEXCEPTION = "-995";

    public static final String ERROR_FIREBASE_NOTINITIALIZED = "-1000";
    public static final String ERROR_FIREBASE_SENDPUSHMESSAGE = "-1001";
    public static final String ERROR_FIREBASE_LOGIN = "-1002";
    public static final String ERROR_FIREBASE_FCMTOKENNOTREADY = "-1003";
    public static final String ERROR_FIREBASE_GOOGLENOTLINKED = "-1004";
    public static final String ERROR_FIREBASE_FACEBOOKNOTLINKED = "-1005";

    public static final String ERROR_FACEBOOK_NOTINITIALIZED = "-1300";
    public static final String ERROR_FACEBOOK_FACEBOOKEXCEPTION = "-1301";
    public static final String ERROR_FACEBOOK_AUTHORIZATIONEXCEPTION = "-1302";
    public static final String ERROR_FACEBOOK_DIALOGEXCEPTION = "-1303";
    public static final String ERROR_FACEBOOK_GRAPHRESPONSEEXCEPTION = "-1304";
    public static final String ERROR_FACEBOOK_OPERATIONCANCELEDEXCEPTION = "-1305";
    public static final String ERROR_FACEBOOK_SDKNOTINITIALIZEDEXCEPTION = "-1306";
    public static final String ERROR_FACEBOOK_SERVICEEXCEPTION = "-1307";
    public static final String ERROR_FACEBOOK_GRAPHAPI = "-1308";
    public static final String ERROR_FACEBOOK_REQUEST = "-1309";
    public static final String ERROR_FACEBOOK_SHARE = "-1310";

    public static final String ERROR_GOOGLE_NOTINITIALIZED = "-1200";
    public static final String ERROR_GOOGLE_LOGIN = "-1201";
    public static final String ERROR_GOOGLE_NOTSIGNEDIN = "-1202";
    public static final String ERROR_GOOGLE_ACHIEVEMENTS = "-1203";
    public static final String ERROR_GOOGLE_LEADERBOARDS = "-1204";
    public static final String ERROR_GOOGLE_LOGOUT = "-1205";
    public static final String ERROR_GOOGLE_SILENTLOGIN = "-1206";
    public static final String ERROR_GOOGLE_PLAYSERVICESLOGIN = "-1207";

    public static final String ERROR_TWITTER_NOTINITIALIZED = "-2000";
    public static final String ERROR_TWITTER_LOGIN = "-2001";
    public static final String ERROR_TWITTER_TWEET = "-2002";

    public static final String ERROR_ADMOB_NOTINITIALIZED = "-2100";
    public static final String ERROR_ADMOB_START = "-2101";
    public static final String ERROR_ADMOB_INVALIDADUNITID = "-2102";
    public static final String ERROR_ADMOB_NOTLOADEDAD = "-2103";
    public static final String ERROR_ADMOB_FAILLOAD = "-2104";

    public static final String ERROR_BILLING_NOTINITIALIZED = "-1500";
    public static final String ERROR_BILLING_SETUP = "-1501";
    public static final String ERROR_BILLING_QUARYINVECTORY = "-1502";
    public static final String ERROR_BILLING_CHECKRECEIPT = "-1503";
    public static final String ERROR_BILLING_PURCHASEFINISH = "-1504";
    public static final String ERROR_BILLING_PURCHASE = "-1505";

    public static final String ERROR_ONESTORE_NOTINITIALIZED = "-2300";

    public static final String ERROR_ADJUST_NOTINITIALIZED = "-1900";

    public static final String ERROR_UNITYADS_NOTINITIALIZED = "-1800";

    public static boolean IsReceivePushOnForeground = false;
    public static int ProcessId;

    /**
     * Set by initSDK from its debug argument and logged there.
     */
    public static boolean is_debug = false;

    /**
     * Advertising id. It stays empty until the background task started by initAdid stores one, and
     * it remains empty when the user has limited ad tracking or the lookup fails.
     */
    private static String mAdid = "";

    private static final String LOG_TAG = "HandonSDK";
    /**
     * Created on the first call to instance() and reused afterwards, so every static getter and
     * callback reaches the same fields.
     */
    private static HandonSDK m_instance = null;
    private HandonFirebase m_firebase;
    private HandonGoogle m_google;
    private HandonBillingMod m_billing;
    private HandonAdMob m_admob;
    private HandonPlatformApi m_api;
    /**
     * Both fields are set together by setContext and point at the same object. The second is typed
     * as Activity for startActivity, runOnUiThread and getSystemService.
     */
    private Context context;
    private Activity mainActivity;

    /**
     * Set by setSendPushMessageCallback only while Firebase is initialized. onMessageSent and
     * onSendError forward to it and do nothing while it is null.
     */
    private static SDKCallback sSendPushMessageCallback = null;
    private static SDKCallback sTokenRefreshCallback = null;

    /**
     * Both are fetched from the main activity in initSDK. reserveLocalNotification schedules
     * through alarmManager, so initSDK must have run before it.
     */
    private AlarmManager alarmManager;
    private NotificationManager notificationManager;

    /**
     * Product ids queued by billingAddProduct and passed whole as the contents list in
     * billingProductGetPrice. billingProductClear empties it.
     */
    List<String> billingAddProduct = new ArrayList<String>();
    /**
     * These two lists are handed to the billing module before GetProductPrice and read here as
     * parallel lists: index i of the ID list pairs with index i of the value list.
     * billingProductGetData and billingProductGetPriceDataByID rely on that pairing.
     */
    List<String> billingGetProductPriceID = new ArrayList<String>();
    List<String> billingGetProductPriceValue = new ArrayList<String>();



    /**
     * Returns the one shared instance, creating it on first use; every static helper in this class
     * goes through here.
     */
    public static HandonSDK instance()
    {
        if(m_instance == null)
        {
            m_instance = new HandonSDK();
        }

        return m_instance;
    }

    private WebView m_webView;

    /**
     * The cast means the context must be an Activity; any other Context throws ClassCastException
     * here. onStart supplies UnityPlayer.currentActivity.
     */
    private void setContext(Context context) {
        this.context = context;
        this.mainActivity  = (Activity) context;
    }

    /**
     * Returns null until onStart has stored an activity.
     */
    public Context getContext() {
        if ( this.context != null ) {
            return this.context;
        }
        return null;
    }

    public Activity getMainActivity(){
        if ( this.mainActivity != null ) {
            return this.mainActivity;
        }
        return null;
    }
    public static void setAdid(String adid) { mAdid  = adid; }
    public static String getAdid() { return mAdid; }

    /**
     * Precondition: onStart must already have stored the activity. FirebaseApp.initializeApp uses
     * getContext(), and getMainActivity() is dereferenced for system services before the null
     * check at the end. The steps run in order: debug flags, platform API, Firebase app, Firebase
     * wrapper, AdMob, billing, system services, then the server key.
     */
    public boolean initSDK(String secretKey,boolean debug)
    {
        is_debug = debug;
        HandonLog.d(LOG_TAG, "HandonSDK, 디버그 모드 = "+is_debug);

        //API
        m_api = new HandonPlatformApi();
        m_api.setDebugOption(debug);

        CSActivity.setDebugOption(debug);

        // Runs before initFirebase, so the default Firebase app exists when HandonFirebase.init is
        // called.
        FirebaseApp.initializeApp(getContext());
        HandonLog.d(LOG_TAG, "HandonSDK, 파이어베이스 initializeApp 호출");

        initFirebase();

        // ADMOB
        initAdMob();

        // BILLING
        initBilling(secretKey,debug);

        notificationManager = (NotificationManager)m_instance.getMainActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        alarmManager = (AlarmManager)m_instance.getMainActivity().getSystemService(Context.ALARM_SERVICE);

        // Missing services are only logged and initialization can still report success. A later
        // reserveLocalNotification would then fail on a null alarmManager.
        if(notificationManager == null || alarmManager == null)
        {

            HandonLog.i(LOG_TAG, "알람 또는 알림 오브젝트가 null");
        }

        // Hands the secret key to the platform API together with the algorithm name "HmacSHA256".
        HandonPlatformApi.setPlatformServerSecretKey(secretKey,"HmacSHA256");

        // On failure the Firebase and billing handles are cleared, but the platform API and AdMob
        // objects created above are kept.
        if(context == null)
        {
            HandonLog.e(LOG_TAG, "HandonSDK 초기화 실패!!");
            m_firebase = null;
            m_billing = null;
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * The advertising-id lookup blocks on I/O and must not run on the main thread, so it is posted
     * to AsyncTask's shared executor. getAdid can return the old value until the task finishes.
     * The id is stored only when limit-ad-tracking is off; otherwise mAdid is left unchanged, and
     * errors are printed, not reported.
     */
    public void initAdid() {

        // Create async task to get google play service ad id
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(HandonSDK.instance().getContext());
                    if ( !adInfo.isLimitAdTrackingEnabled() ) {
                        HandonSDK.setAdid(adInfo.getId());
                    }
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates and initializes the wrapper only while the handle is null, so HandonFirebase.init
     * runs at most once per wrapper.
     */
    public void initFirebase()
    {
        if(m_firebase == null)
        {
            m_firebase = new HandonFirebase();

            m_firebase.init();
        }
    }

    /**
     * Takes the shared module from HandonBillingMod.getInstance() on the first call; later calls
     * keep that handle.
     */
    public void initBilling(String key,boolean debug)
    {
        if(m_billing == null)
        {
            m_billing = HandonBillingMod.getInstance();
        }
    }

    /**
     * Each call builds a fresh HandonAdMob and replaces the previous handle.
     */
    public void initAdMob()
    {
        m_admob = new HandonAdMob();
    }

    /**
     * Refreshes the stored activity from UnityPlayer.currentActivity on every start, then forwards
     * the lifecycle event to Firebase if the wrapper exists.
     */
    public void onStart()
    {
        setContext(UnityPlayer.currentActivity);
        if(m_firebase != null)
        {
            m_firebase.onStart();
        }
    }

    public void onStop()
    {
        if(m_firebase != null)
        {
            m_firebase.onStop();
        }
    }

    /**
     * m_google is kept only when init succeeds, so a non-null handle means Google is ready.
     * googleLogin, googleLogout, getGoogleProfile and onActivityResult test exactly that.
     */
    public boolean initGoogle(String webClientID)
    {
        m_google = new HandonGoogle();

        if(m_google.init(webClientID))
        {
            return true;
        }
        else
        {
            m_google = null;
            return false;
        }
    }

    /**
     * The static getters return null for any service whose init step has not run or has failed.
     */
    public static HandonPlatformApi getPlatform()
    {
        return HandonSDK.instance().m_api;
    }

    public static HandonFirebase getFirebase()
    {
        return HandonSDK.instance().m_firebase;
    }

    public static HandonBillingMod getBilling()
    {
        return HandonSDK.instance().m_billing;
    }

    public static HandonGoogle getGoogle()
    {
        return HandonSDK.instance().m_google;
    }

    public static HandonAdMob getAdMob()
    {
        return HandonSDK.instance().m_admob;
    }

    /**
     * Wraps the new token as {"pushToken":token} and sends it to
     * UnityPlugin.__fromnative_OnFirebaseTokenRefresh. With type FIREBASE and result SUCCESS,
     * callSDKResult puts it under "data" with state 0.
     */
    public static void onFCMTokenRefresh(String pushToken) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pushToken",pushToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HandonSDK.callSDKResult("UnityPlugin", "__fromnative_OnFirebaseTokenRefresh", "FIREBASE", "SUCCESS", jsonObject.toString());
    }

    /**
     * When Firebase is missing, the new callback gets an immediate failure and any earlier
     * callback stays registered.
     */
    public static void setSendPushMessageCallback(SDKCallback callback) {
        if(HandonSDK.instance().m_firebase == null)
        {
            callback.onFail(getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED,"Firebase is not initialized."));
            return;
        }

        sSendPushMessageCallback = callback;
    }

    public static void onMessageSent(String msg)
    {

        if(sSendPushMessageCallback != null)
        {
            sSendPushMessageCallback.onSuccess(msg);
        }
    }

    /**
     * The message id travels as the subcode and the exception text as the message, giving
     * {"code":"-1001","subcode":msgId,"msg":exception text}.
     */
    public static void onSendError(String msgId, Exception exception)
    {
        if(sSendPushMessageCallback != null)
        {
            sSendPushMessageCallback.onFail(getErrorInfo(HandonSDK.ERROR_FIREBASE_SENDPUSHMESSAGE,msgId,exception.toString()));
        }
    }

    /**
     * Returns "" when info is not a JSON object or lacks item, so callers can compare the result
     * with equals without a null check.
     */
    public static String getItemFromInfo(String info,String item)
    {
        String result = "";

        try {
            JSONObject jsonObject = new JSONObject(info);

            result = jsonObject.getString(item);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fills subcode with "0". For example, ("-1000","Firebase is not initialized.") gives
     * {"code":"-1000","subcode":"0","msg":"Firebase is not initialized."}.
     */
    public static String getErrorInfo(String code,String msg)
    {
        return getErrorInfo(code,"0",msg);
    }

    public static String getErrorInfo(String code,String subcode,String msg)
    {
        String result = "";

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("code",code);
            jsonObject.put("subcode",subcode);
            jsonObject.put("msg",msg);

            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  result;
    }

    /**
     * Builds a one-key object; for example, ("info","Admob is not initialized.") gives
     * {"info":"Admob is not initialized."}. On a JSON error the result is "".
     */
    public static String stringToJson(String name, String value)
    {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(name, value);
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The finally block sends exactly one message per call, even after a JSONException, in which
     * case Unity receives an empty string. The type picks the shape: PLATFORM copies "data" and
     * "state" out of info, ADMOB builds data from result and info's "info" value, and every other
     * type wraps info as "data" and derives "state" from result.
     */
    public static void callSDKResult(String gameObjectName, String methodName, String type, String result, String info)
    {
        JSONObject jsonObject = new JSONObject();

        String temp = "";

        try {
            // PLATFORM info must already carry a "state" key, as platformFailInfo's output does.
            // Result is ignored on this path, and a missing state throws, so Unity gets "".
            if(type.equals("PLATFORM"))
            {
                JSONObject info_temp = new JSONObject(info);
                if(info_temp.has("data")) {
                    jsonObject.put("data", info_temp.get("data"));
                }
                jsonObject.put("state", info_temp.get("state"));
                temp = jsonObject.toString();
            }
            else if(type.equals("ADMOB"))
            {
                JSONObject info_temp = new JSONObject(info);
                // org.json reads this text leniently, so the unquoted key and the bare result word
                // become strings. For example, result "fail" with info "no fill" gives data
                // {"result":"fail","message":"no fill"}.
                jsonObject.put("data", new JSONObject("{result:"+result +", message:'"+info_temp.get("info")+"'}"));

                // The comparison is case-insensitive: the lower-case "fail" and "error" sent by
                // the rewarded-ad callbacks yield ret_code -1, while receive, open, start, finish
                // and cancel yield 0.
                if(result.toUpperCase().equals("ERROR") || result.toUpperCase().equals("FAIL")) {
                    jsonObject = addState(-1, jsonObject);
                }
                else {
                    jsonObject = addState(0, jsonObject);
                }

                temp = jsonObject.toString();

            }
            else
            {
                // When info is present, only a result that upper-cases to "SUCCESS" gives state 0,
                // so "success" passes while "already_in_use" and "fail" get -1. Null or empty info
                // gives state 0 whatever result says, which is how logoutFirebase reports success
                // with "".
                if( info != null && !info.isEmpty()) {
                    JSONObject jsonObjectTmp = new JSONObject(info);
                    jsonObject.put("data", jsonObjectTmp);
                    if (result.toUpperCase().equals("SUCCESS")) {
                        jsonObject = addState(0,jsonObject);
                    }
                    else {
                        jsonObject = addState(-1,jsonObject);
                    }
                }
                else {
                    jsonObject = addState(0,jsonObject);
                }
                temp = jsonObject.toString();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            UnityPlayer.UnitySendMessage(gameObjectName, methodName, temp);
        }
    }

    /**
     * String form of addState: it parses info, adds state and returns the text. For example,
     * (-1,"{info:'x'}") gives {"info":"x","state":{"ret_code":-1,"message":"FAIL"}}. If info does
     * not parse, the exception text is returned instead of JSON.
     */
    private static String addState(int code, String info)
    {
        String result = "";
        try
        {
            JSONObject temp = new JSONObject(info);
            String message = "SUCCESS";
            if(code != 0){

                message = "FAIL";
            }
            // Any non-zero code maps to "FAIL"; only 0 maps to "SUCCESS".
            temp.put("state",new JSONObject("{ret_code:"+code+",message:"+message+"}"));
            result = temp.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            result = e.toString();
        }

        return  result;
    }
    /**
     * Mutates and returns the same object, so the caller's reference already carries the state.
     */
    private static JSONObject addState(int code, JSONObject info)
    {
        try
        {
            String message = "SUCCESS";
            if(code != 0) message = "FAIL";
            info.put("state",new JSONObject("{ret_code:"+code+",message:"+message+"}"));
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return info;
    }

    /**
     * A platform call's exception in the PLATFORM shape, so Unity receives a failure state:
     * {"data":{"code":ERROR_IOEXCEPTION or ERROR_JSONEXCEPTION,...},"state":{"ret_code":-1,...}}.
     */
    private static String platformFailInfo(Exception e)
    {
        // Wrapping the error under "data" and adding state -1 gives callSDKResult's PLATFORM
        // branch both keys it reads. An IOException maps to code -998, and any other exception
        // maps to -997.
        return addState(-1, "{data:" + getErrorInfo(e instanceof IOException ? ERROR_IOEXCEPTION : ERROR_JSONEXCEPTION, e.toString()) + "}");
    }

    /**
     * The platform wrappers share one pattern: pass json_info to m_api, send the reply to Unity as
     * PLATFORM, and return the raw reply, or "" after an IOException or JSONException. This is the
     * only one that checks m_api; when it is null, nothing reaches Unity and "" is returned.
     */
    public String gameLogTrace(String objName, String objMethod, String json_info){
        String ret = "";
        try {
            if (m_api != null) {
                ret = m_api.logTrace(json_info);
                callSDKResult(objName, objMethod, "PLATFORM", "SUCCESS", ret);
            }
        } catch (IOException | JSONException e) {
            callSDKResult(objName, objMethod, "PLATFORM", "FAIL", platformFailInfo(e));
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Like the other wrappers without a null check, this assumes initSDK created m_api; only
     * IOException and JSONException are caught.
     */
    public String guestLogin(String objName, String objMethod, String json_info){
        String ret = "";
        try {
            ret = m_api.guestLogin(json_info);
            callSDKResult(objName, objMethod, "PLATFORM", "SUCCESS", ret);

        } catch (IOException | JSONException e) {
            callSDKResult(objName, objMethod, "PLATFORM", "FAIL", platformFailInfo(e));
            e.printStackTrace();
        }
        return ret;
    }

    public String linkFirebase(String objName, String objMethod, String json_info) {
        String ret = "";
        try {
            ret = m_api.linkFirebase(json_info);
            callSDKResult(objName, objMethod, "PLATFORM", "SUCCESS", ret);

        } catch (IOException | JSONException e) {
            callSDKResult(objName, objMethod, "PLATFORM", "FAIL", platformFailInfo(e));
            e.printStackTrace();
        }
        return ret;
    }

    public String linkSNS(String objName, String objMethod, String json_info) {
        String ret = "";
        try {
            ret = m_api.linkSNS(json_info);
            callSDKResult(objName, objMethod, "PLATFORM", "SUCCESS", ret);

        } catch (IOException | JSONException e) {
            callSDKResult(objName, objMethod, "PLATFORM", "FAIL", platformFailInfo(e));
            e.printStackTrace();
        }
        return ret;
    }

    public String getUserBySNS(String objName, String objMethod, String json_info) {
        String result = "";
        try {
            result = m_api.userByFuid(json_info);
            callSDKResult(objName, objMethod, "PLATFORM", "SUCCESS", result);
        } catch (IOException | JSONException e) {
            callSDKResult(objName, objMethod, "PLATFORM", "FAIL", platformFailInfo(e));
            e.printStackTrace();
        }
        return result;
    }

    public String getUserByFuid(String objName, String objMethod, String json_info) {
        String result = "";
        try {
            result = m_api.userByFuid(json_info);
            callSDKResult(objName, objMethod, "PLATFORM", "SUCCESS", result);
        } catch (IOException | JSONException e) {
            callSDKResult(objName, objMethod, "PLATFORM", "FAIL", platformFailInfo(e));
            e.printStackTrace();
        }
        return result;
    }

    public String useCoupon(String objName, String objMethod, String json_info)
    {
        String result = "";
        try {
            result = m_api.couponUse(json_info);
            callSDKResult(objName, objMethod, "PLATFORM", "SUCCESS", result);
        } catch (IOException | JSONException e) {
            callSDKResult(objName, objMethod, "PLATFORM", "FAIL", platformFailInfo(e));
            e.printStackTrace();
        }

        return result;
    }

    public String userConcurrent(String objName, String objMethod, String json_info) {
        String result = "";
        try {
            result = m_api.concurrentUser(json_info);
            callSDKResult(objName, objMethod, "PLATFORM", "SUCCESS", result);
        } catch (IOException | JSONException e) {
            callSDKResult(objName, objMethod, "PLATFORM", "FAIL", platformFailInfo(e));
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Because the return sits in finally, any unchecked exception from the try block is dropped.
     * The current result, "" if the call threw, comes back instead of the exception propagating.
     */
    public String receiptValidation(String objName, String objMethod, String json_info){
        String result = "";
        try {
            result = m_api.receipt_validation(json_info);
            callSDKResult(objName, objMethod, "PLATFORM", "SUCCESS", result);
        } catch (IOException | JSONException e) {
            callSDKResult(objName, objMethod, "PLATFORM", "FAIL", platformFailInfo(e));
            e.printStackTrace();
        }
        finally {
            return result;
        }
    }
    public String checkValidation(String objName, String objMethod, String json_info){
        String result = "";
        try {
            result = m_api.check_validation(json_info);
            callSDKResult(objName, objMethod, "PLATFORM", "SUCCESS", result);
        } catch (IOException | JSONException e) {
            callSDKResult(objName, objMethod, "PLATFORM", "FAIL", platformFailInfo(e));
            e.printStackTrace();
        }

        return result;
    }
    public String updateInfo(String objName, String objMethod, String json_info){
        String result = "";
        try {
            result = m_api.updateInfo(json_info);
            callSDKResult(objName, objMethod, "PLATFORM", "SUCCESS", result);
        } catch (IOException | JSONException e) {
            callSDKResult(objName, objMethod, "PLATFORM", "FAIL", platformFailInfo(e));
            e.printStackTrace();
        }

        return result;
    }
    public String updatePushInfo(String objName, String objMethod, String json_info){
        String result = "";
        try {
            result = m_api.updatePushInfo(json_info);
            callSDKResult(objName, objMethod, "PLATFORM", "SUCCESS", result);
        } catch (IOException | JSONException e) {
            callSDKResult(objName, objMethod, "PLATFORM", "FAIL", platformFailInfo(e));
            e.printStackTrace();
        }

        return result;
    }
    public String getReceipt(String objName, String objMethod, String json_info){
        String result = "";
        try {
            result = m_api.getReceipt(json_info);
            callSDKResult(objName, objMethod, "PLATFORM", "SUCCESS", result);
        } catch (IOException | JSONException e) {
            callSDKResult(objName, objMethod, "PLATFORM", "FAIL", platformFailInfo(e));
            e.printStackTrace();
        }

        return result;
    }
    public String loadMaintenance(String objName, String objMethod, String json_info){
        String result = "";
        try {
            result = m_api.getMaintenance(json_info);
            callSDKResult(objName, objMethod, "PLATFORM", "SUCCESS", result);
        } catch (IOException | JSONException e) {
            callSDKResult(objName, objMethod, "PLATFORM", "FAIL", platformFailInfo(e));
            e.printStackTrace();
        }

        return result;
    }

    public String loadNoticeUrl(String objName, String objMethod, String json_info){
        String result = "";
        try {
            result = m_api.getNoticeUrl(json_info);
            callSDKResult(objName, objMethod, "PLATFORM", "SUCCESS", result);
        } catch (IOException | JSONException e) {
            callSDKResult(objName, objMethod, "PLATFORM", "FAIL", platformFailInfo(e));
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Schedules one notification for time, which must match "yyyy-MM-dd HH:mm:ss" in the device's
     * default time zone. An unparsable time leaves date null, and cal.setTime then throws
     * NullPointerException. Returns the parsed date in Date.toString() form.
     */
    public String reserveLocalNotification(String time,String title,String content) {
        try {
            Context appContext = this.context;
            PackageManager pm = appContext.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);

            int icon = appInfo.icon;
            String appName = context.getString(appInfo.labelRes);

            Bundle bundle = appInfo.metaData;

            if (bundle != null)
                icon = bundle.getInt("push_icon");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Tapping the notification reopens the current activity's class. CLEAR_TOP drops any
        // activities above it when one is already in the task.
        Intent intent = new Intent(context, context.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; FLAG_ONE_SHOT
        // lets the tap intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, HandonSDK.RC_LOCAL_NOTIFICATION, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date =  df.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // On Android 8 and later the notification shows only if a channel with the id
        // "default_channel_id" exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getContext(), "default_channel_id");

        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.ic_stat_name);
        builder.setAutoCancel(true);
        builder.setChannelId("default_channel_id");
        builder.setContentIntent(pendingIntent);
        builder.setWhen(cal.getTimeInMillis());

        // Nothing is shown yet: the built Notification, a Parcelable, rides in this broadcast
        // intent to AlarmReceiver at the alarm time.
        Intent notificationIntent = new Intent(this.getContext(), AlarmReceiver.class);
        notificationIntent.putExtra(AlarmReceiver.CHANNEL_ID, 1);
        notificationIntent.putExtra(AlarmReceiver.CHANNEL_NAME, builder.build());
        // Every call uses the same request code and target class. FLAG_UPDATE_CURRENT therefore
        // replaces the previous extras, and AlarmManager.set cancels the earlier alarm for the
        // equal PendingIntent, so only the latest reservation stays pending.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this.getContext(), HandonSDK.RC_LOCAL_NOTIFICATION, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String reserve_date = date.toString();
        HandonLog.i(LOG_TAG, "reserve date:" + cal.toString());
        // RTC uses wall-clock time and does not wake a sleeping device, and set may deliver
        // inexactly on newer Android versions.
        alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), contentIntent);

        return reserve_date;
    }


    /**
     * Both notification helpers delegate to static methods on AlarmReceiver; this class keeps no
     * record of reservations.
     */
    public void cancelAllNotification()
    {
        HandonLog.d(LOG_TAG, "cancelAllNotification");

        AlarmReceiver.cancelAllNotification();
    }

    public int getLocalNotificationCount()
    {
        HandonLog.d(LOG_TAG, "getLocalNotificationCount");
        return AlarmReceiver.getLocalNotificationCount();
    }

    /**
     * Arguments travel through static fields on WebViewActivity, not Intent extras. They must be
     * assigned before startActivity, and a later call overwrites them.
     */
    public void loadWebPage(String lang, String gubun){
        WebViewActivity.lang = lang;
        WebViewActivity.gubun = gubun;
        Intent intent = new Intent(HandonSDK.instance().getContext(),WebViewActivity.class);
        HandonSDK.instance().getMainActivity().startActivity(intent);
    }

    /**
     * Fetches maintenance data for linkPath on the calling thread, then re-parses its "announces"
     * string as an object. Only if both steps succeed does it open PopupViewActivity; on failure
     * nothing opens and Unity is not told.
     */
    public void loadPopup(String linkPath){
        HandonLog.d(LOG_TAG, "loadPopup");

        JSONObject announces = new JSONObject();
        boolean result = false;
        try {

            JSONObject info = m_api.getMaintenanceObject(linkPath);
            announces = new JSONObject(info.getString("announces"));
            result = true;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        if ( result ) {
            PopupViewActivity.message = announces.toString();
            Intent intent = new Intent(HandonSDK.instance().getContext(), PopupViewActivity.class);
            HandonSDK.instance().getMainActivity().startActivity(intent);
        }
    }

    /**
     * Uses the same static-field hand-off as loadWebPage. market is upper-cased, so a null market
     * throws NullPointerException before the activity starts.
     */
    public void loadCSPage(String lang, String gubun, String game_id, String player_code, String market, String ver) {
        CSActivity.game_id = game_id;
        CSActivity.player_code = player_code;
        CSActivity.market = market.toUpperCase();
        CSActivity.ver = ver;
        CSActivity.lang = lang;
        CSActivity.gubun = gubun;
        HandonLog.d(LOG_TAG, "loadCSPage");
        Intent intent = new Intent(HandonSDK.instance().getContext(),CSActivity.class);
        HandonSDK.instance().getMainActivity().startActivity(intent);
    }

    /**
     * The Firebase wrappers share this shape: report ERROR_FIREBASE_NOTINITIALIZED when the
     * wrapper is missing, otherwise start the call and forward its callback info as SUCCESS or
     * FAIL. The callback may arrive after this method returns, so objName and objMethod are
     * captured as finals.
     */
    public void loginFirebaseAnonymously(final String objName, final String objMethod) {
        if (HandonSDK.instance().getFirebase() == null) {
            HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", getErrorInfo(ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.instance().getFirebase().loginAnonymously(new SDKCallback()
        {
            @Override
            public void onSuccess(String info) {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", info);
            }

            @Override
            public void onFail(String info)
            {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", info);
            }
        });
    }

    /**
     * Same shape as loginFirebaseAnonymously, applied to deleteUser.
     */
    public void firebaseDeleteUser(final String objName, final String objMethod) {
        if (HandonSDK.instance().getFirebase() == null) {
            HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", getErrorInfo(ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.instance().getFirebase().deleteUser(new SDKCallback()
        {
            @Override
            public void onSuccess(String info) {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", info);
            }

            @Override
            public void onFail(String info)
            {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", info);
            }
        });
    }

    /**
     * With Firebase present, Unity gets the user info under "data" and the caller gets its text
     * form; getUserInfo is called twice. Without Firebase, the return value is {"info":"Firebase
     * is not initialize.","state":{"ret_code":-1,"message":"FAIL"}}.
     */
    public String firebaseLoginInfo(String objName, String objMethod)
    {
        if(m_firebase != null)
        {
            HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", m_firebase.getUserInfo());
            return m_firebase.getUserInfo().toString();
        }

        HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", "{info:'Firebase is not initialize.'}");
        return addState(-1,"{info:'Firebase is not initialize.'}");
    }

    /**
     * Reports success even when Firebase was never initialized; the empty info makes callSDKResult
     * send only state 0.
     */
    public void logoutFirebase(String objName, String objMethod)
    {
        if(m_firebase != null)
        {
            m_firebase.logout();
        }

        HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", "");
    }

    /**
     * There are three outcomes: "success"; "already_in_use", when the failure carries code -1002
     * with subcode ERROR_CREDENTIAL_ALREADY_IN_USE; and "fail". callSDKResult gives both
     * non-success outcomes ret_code -1, so Unity tells them apart by the code and subcode inside
     * "data".
     */
    public void linkGoogleOnFirebase(final String objName, final String objMethod, final String json_info)
    {

        if (HandonSDK.instance().getFirebase() == null) {
            HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", getErrorInfo(ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.instance().getFirebase().linkWithCredential("google.com",HandonFirebase.getGoogleCredential(json_info),new SDKCallback() {
            @Override
            public void onSuccess(String info) {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "success", HandonFirebase.addGoogleLoginInfo(info));
            }

            @Override
            public void onFail(String info) {

                // getItemFromInfo returns "" for missing keys, so a malformed info falls through
                // to the plain "fail" branch.
                String code = HandonSDK.getItemFromInfo(info,"code");
                String subcode = HandonSDK.getItemFromInfo(info,"subcode");

                if(code.equals(HandonSDK.ERROR_FIREBASE_LOGIN) && subcode.equals("ERROR_CREDENTIAL_ALREADY_IN_USE"))
                {
                    HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "already_in_use", HandonFirebase.addGoogleLoginInfo(info));
                }
                else
                {
                    HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "fail", info);
                }
            }
        });
    }

    /**
     * Mirrors linkGoogleOnFirebase with the facebook.com provider and a token credential. The
     * success and already_in_use payloads also pass through HandonFirebase.addGoogleLoginInfo.
     */
    public void linkFacebookOnFirebase(final String objName, final String objMethod, final String token)
    {

        if (HandonSDK.instance().getFirebase() == null) {
            HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", getErrorInfo(ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.instance().getFirebase().linkWithCredential("facebook.com",HandonFirebase.getFacebookCredential(token),new SDKCallback() {
            @Override
            public void onSuccess(String info) {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "success", HandonFirebase.addGoogleLoginInfo(info));
            }

            @Override
            public void onFail(String info) {

                String code = HandonSDK.getItemFromInfo(info,"code");
                String subcode = HandonSDK.getItemFromInfo(info,"subcode");

                if(code.equals(HandonSDK.ERROR_FIREBASE_LOGIN) && subcode.equals("ERROR_CREDENTIAL_ALREADY_IN_USE"))
                {
                    HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "already_in_use", HandonFirebase.addGoogleLoginInfo(info));
                }
                else
                {
                    HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "fail", info);
                }
            }
        });
    }

    /**
     * Passes the provider id google.com to unlink. The lower-case "success" still maps to state 0,
     * and "fail" maps to -1.
     */
    public void unlinkWithGoogle(final String objName, final String objMethod)
    {
        if (HandonSDK.instance().getFirebase() == null) {
            HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", getErrorInfo(ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.instance().getFirebase().unlink("google.com",new SDKCallback() {
            @Override
            public void onSuccess(String info) {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "success", info);
            }

            @Override
            public void onFail(String info) {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "fail", info);
            }
        });
    }

    /**
     * Same as unlinkWithGoogle, with the provider id facebook.com.
     */
    public void unlinkWithFacebook(final String objName, final String objMethod)
    {
        if (HandonSDK.instance().getFirebase() == null) {
            HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", getErrorInfo(ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.instance().getFirebase().unlink("facebook.com",new SDKCallback() {
            @Override
            public void onSuccess(String info) {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "success", info);
            }

            @Override
            public void onFail(String info) {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "fail", info);
            }
        });
    }

    /**
     * json_info goes unchanged to sendMailForLink; completion is reported through the usual
     * SUCCESS or FAIL mapping.
     */
    public void sendEmailForFirebaseLink(final String objName, final String objMethod, final String json_info)
    {
        HandonLog.i(LOG_TAG, "objName:"+objName+",objMethod:"+objMethod);
        if (HandonSDK.instance().getFirebase() == null) {
            HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", getErrorInfo(ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.instance().getFirebase().sendMailForLink(json_info, new SDKCallback()
        {
            @Override
            public void onSuccess(String info) {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", info);
            }

            @Override
            public void onFail(String info)
            {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", info);
            }
        });
    }

    /**
     * Uses the same wrapper shape; no email or link is passed from this side.
     */
    public void signInEmailLink(final String objName, final String objMethod)
    {
        HandonLog.i(LOG_TAG, "objName:"+objName+",objMethod:"+objMethod);
        if (HandonSDK.instance().getFirebase() == null) {
            HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", getErrorInfo(ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.instance().getFirebase().loginEmailLink(new SDKCallback()
        {
            @Override
            public void onSuccess(String info) {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", info);
            }

            @Override
            public void onFail(String info)
            {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", info);
            }
        });
    }


    /**
     * Email and password go straight to the Firebase wrapper; only the Unity target names are
     * logged.
     */
    public void signUpFirebaseWithEmail(final String objName, final String objMethod, final String email, final String password)
    {
        HandonLog.i(LOG_TAG, "objName:"+objName+",objMethod:"+objMethod);
        if (HandonSDK.instance().getFirebase() == null) {
            HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", getErrorInfo(ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.instance().getFirebase().createUserWithEmail(email,password, new SDKCallback()
        {
            @Override
            public void onSuccess(String info) {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", info);
            }

            @Override
            public void onFail(String info)
            {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", info);
            }
        });
    }

    /**
     * Same as signUpFirebaseWithEmail but calls loginEmail, and logs nothing.
     */
    public void signInFirebaseWithEmail(final String objName, final String objMethod, final String email, final String password)
    {
         if (HandonSDK.instance().getFirebase() == null) {
            HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", getErrorInfo(ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.instance().getFirebase().loginEmail(email,password, new SDKCallback()
        {
            @Override
            public void onSuccess(String info) {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", info);
            }

            @Override
            public void onFail(String info)
            {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", info);
            }
        });
    }

    /**
     * The email is passed through unchanged, and the outcome maps to SUCCESS or FAIL as usual.
     */
    public void sendPasswordResetEmail(final String objName, final String objMethod, final String email)
    {
        if (HandonSDK.instance().getFirebase() == null) {
            HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", getErrorInfo(ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.instance().getFirebase().sendPasswordResetEmail(email, new SDKCallback()
        {
            @Override
            public void onSuccess(String info) {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", info);
            }

            @Override
            public void onFail(String info)
            {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", info);
            }
        });
    }

    public void emailVerification(final String objName, final String objMethod)
    {
        if(HandonSDK.instance().getFirebase() == null)
        {
            HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", getErrorInfo(ERROR_FIREBASE_NOTINITIALIZED,"Firebase is not initialized."));
            return;
        }

        HandonSDK.instance().getFirebase().emailVerification(new SDKCallback()
        {
            @Override
            public void onSuccess(String info) {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", info);
            }

            @Override
            public void onFail(String info)
            {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", info);
            }
        });
    }

    /**
     * Lets Unity refresh the sign-in with email and password, which Firebase can demand before
     * sensitive changes such as updateEmail or updatePassword.
     */
    public void reAuthenticate(final String objName, final String objMethod, final String email, final String password)
    {
        if (HandonSDK.instance().getFirebase() == null) {
            HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", getErrorInfo(ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.instance().getFirebase().reauthenticate(email,password, new SDKCallback()
        {
            @Override
            public void onSuccess(String info) {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", info);
            }

            @Override
            public void onFail(String info)
            {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", info);
            }
        });
    }

    /**
     * displayName and photoURL are passed through unchanged to the wrapper's updateProfile.
     */
    public void updateProfile(final String objName, final String objMethod, final String displayName, final String photoURL)
    {
        if (HandonSDK.instance().getFirebase() == null) {
            HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", getErrorInfo(ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.instance().getFirebase().updateProfile(displayName,photoURL, new SDKCallback()
        {
            @Override
            public void onSuccess(String info) {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", info);
            }

            @Override
            public void onFail(String info)
            {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", info);
            }
        });
    }

    public void updateEmail(final String objName, final String objMethod, final String email)
    {
        if (HandonSDK.instance().getFirebase() == null) {
            HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", getErrorInfo(ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.instance().getFirebase().updateEmail(email, new SDKCallback()
        {
            @Override
            public void onSuccess(String info) {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", info);
            }

            @Override
            public void onFail(String info)
            {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", info);
            }
        });
    }

    public void updatePassword(final String objName, final String objMethod, final String password)
    {
        if (HandonSDK.instance().getFirebase() == null) {
            HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", getErrorInfo(ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.instance().getFirebase().updatePassword(password, new SDKCallback()
        {
            @Override
            public void onSuccess(String info) {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", info);
            }

            @Override
            public void onFail(String info)
            {
                HandonSDK.callSDKResult(objName, objMethod, "FIREBASE", "FAIL", info);
            }
        });
    }

    /**
     * On success the payload is the profile from getProfileData, not the callback's info, which is
     * only logged. Without m_google, Unity gets ERROR_GOOGLE_NOTINITIALIZED.
     */
    public void googleLogin(final String objName, final String objMethod)
    {
        HandonLog.d(LOG_TAG, "구글 로그인 시작 started, objName:" + objName + ", objMethod:" + objMethod);

        if(m_google  != null) {
            this.m_google.login(new SDKCallback() {
                @Override
                public void onSuccess(String info) {
                    JSONObject jsonObject = HandonSDK.instance().m_google.getProfileData();
                    HandonSDK.callSDKResult(objName, objMethod, "GOOGLE", "SUCCESS", jsonObject.toString());
                    HandonLog.d(LOG_TAG, "google_login success : " + info);
                }

                @Override
                public void onFail(String info) {
                    HandonSDK.callSDKResult(objName, objMethod, "GOOGLE", "FAIL", info);
                    HandonLog.d(LOG_TAG, "google_login fail : " + info);
                }
            });
        }
        else
        {
            HandonSDK.callSDKResult(objName, objMethod, "GOOGLE", "FAIL", getErrorInfo(ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
            HandonLog.d(LOG_TAG, "Google is not initialized.");
        }
    }

    /**
     * Always reports success with "{}", which callSDKResult turns into empty data and state 0,
     * even when Google was never initialized.
     */
    public void googleLogout(final String objName, final String objMethod)
    {
        if(m_google != null)
        {
            HandonSDK.instance().m_google.logout();
        }

        HandonSDK.callSDKResult(objName, objMethod, "GOOGLE", "SUCCESS", new JSONObject().toString());
    }

    /**
     * Both callbacks are empty, so the Play Services sign-in result never reaches Unity; without
     * m_google nothing happens.
     */
    public void startPlayerServices()
    {
        if(m_google != null)
        {
            m_google.loginPlayServices(new SDKCallback() {
                @Override
                public void onSuccess(String info) {

                }

                @Override
                public void onFail(String info) {

                }
            });
        }
    }

    /**
     * Without m_google, Unity receives "{}" as a success. If getProfileData returns null, toString
     * throws; the NullPointerException is caught, nothing is sent and "" is returned.
     */
    public String getGoogleProfile(final String objName, final String objMethod)
    {
        JSONObject jsonObject = new JSONObject();
        try {

            if(m_google != null)
            {
                jsonObject = HandonSDK.instance().m_google.getProfileData();
            }

            HandonSDK.callSDKResult(objName, objMethod, "GOOGLE", "SUCCESS", jsonObject.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return  jsonObject != null?jsonObject.toString():"";
    }

    /**
     * A blank product_id returns silently, and a null one throws. The module is configured
     * fluently with a one-item list, empty callbacks and the Unity target names before start.
     */
    public void billingStart(String objName,String objMethod,String product_id){
        if(product_id.trim().length()==0) return;
        if ( m_billing != null ) {
            final List<String> map_contents_key = new ArrayList<String>();
            map_contents_key.add(product_id);

            m_billing.whereToUse(mainActivity).setContentsList(map_contents_key).setBillingModuleCallback(new HandonBillingCallback() {
                @Override
                public void onStoreConnection(HandonBillingMod module, int setup_result) {

                }

                @Override
                public void onCheckProduct(HandonBillingMod module, int purchase_result) {

                }

                @Override
                public void onGetProductPrice(HandonBillingMod module, int result) {

                }
            });

            m_billing.setObjString(objName,objMethod);
            m_billing.start();
        }
    }

    /**
     * Empties the queued ids and both price lists together, keeping the two price lists the same
     * length.
     */
    public void billingProductClear() {
        billingAddProduct.clear();
        billingGetProductPriceID.clear();
        billingGetProductPriceValue.clear();
    }

    /**
     * Appends as given, so duplicates are kept and sent to the billing module.
     */
    public void billingAddProduct(String product_id){
        billingAddProduct.add(product_id);
    }

    /**
     * The output lists are handed over first, then the queued ids and a callback that reports to
     * Unity as GET_PRICE. That type falls into callSDKResult's generic branch: result 0 gives data
     * {"info":"Billing Get Price Success."} with state 0, and any non-zero result gives state -1.
     * Without m_billing, nothing is sent.
     */
    public void billingProductGetPrice(final String objName, final String objMethod){

        if(m_billing != null){
            m_billing.setProductPriceIDList(billingGetProductPriceID);
            m_billing.setProductPriceValueList(billingGetProductPriceValue);
            m_billing.whereToUse(mainActivity).setContentsList(billingAddProduct).setBillingModuleCallback(new HandonBillingCallback() {
                @Override
                public void onStoreConnection(HandonBillingMod module, int setup_result) {

                }

                @Override
                public void onCheckProduct(HandonBillingMod module, int purchase_result) {

                }

                @Override
                public void onGetProductPrice(HandonBillingMod module, int result) {
                    if(result != 0){

                        String info = stringToJson("info","Billing Get Price Fail!!.");
                        HandonSDK.callSDKResult(objName, objMethod, "GET_PRICE", "FAIL", info);
                    }else{
                        String info = stringToJson("info","Billing Get Price Success.");
                        HandonSDK.callSDKResult(objName, objMethod, "GET_PRICE", "SUCCESS", info);

                    }
                }

            });
            m_billing.setObjString(objName,objMethod);
            m_billing.GetProductPrice();
        }

    }

    /**
     * Count of price entries, taken from the ID list. Valid indexes for billingProductGetData run
     * from 0 to this value minus one.
     */
    public int billingProductDataSize(){
        return billingGetProductPriceID.size();
    }

    /**
     * Returns the product id at position count. Both lists are indexed first, so a count outside
     * either list throws IndexOutOfBoundsException.
     */
    public String billingProductGetData(int count){

        stringToJson(billingGetProductPriceID.get(count),billingGetProductPriceValue.get(count));

        return billingGetProductPriceID.get(count);
    }

    /**
     * A linear search that returns the price paired with the first matching id, or "" when no id
     * matches.
     */
    public String billingProductGetPriceDataByID(String productID){
        for (int count = 0;count < billingGetProductPriceID.size();count++) {

            if(productID.equals(billingGetProductPriceID.get(count))){

                return billingGetProductPriceValue.get(count);

            }
        }

        return "";
    }


    /**
     * Static entry point: it registers the Unity target with the AdMob wrapper, then installs the
     * result callback before loading so early load events reach this target. The load itself is
     * posted to the activity's UI thread.
     */
    public static void rvAdLoadRequestWithId(final String objName, final String objMethod, final String adUnitID)
    {

        if (HandonSDK.instance().getAdMob() == null) {
            HandonSDK.callSDKResult(objName, objMethod, "ADMOB", "FAIL", stringToJson("info","Admob is not initialized."));
            return;
        }

        HandonSDK.instance().getAdMob().RequestWithId(objName,objMethod);
        HandonSDK.rvAdSetResultCallback(objName,objMethod);

        HandonSDK.instance().getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HandonAdMob.getHandonRewardedVideoAd().loadRewardedVideoAd(adUnitID);
            }
        });

    }

    /**
     * Each rewarded-ad event is wrapped as {"info":text} and sent as type ADMOB, with its event
     * name as result. callSDKResult then gives "fail" and "error" ret_code -1 and every other
     * event 0.
     */
    public static void rvAdSetResultCallback(final String objName, final String objMethod)
    {
        HandonAdMob.getHandonRewardedVideoAd().setResultCallBack(new HandonAdMobCallback() {
            @Override
            public void onReceive(String info) {
                info = stringToJson("info",info);
                HandonSDK.callSDKResult(objName, objMethod, "ADMOB", "receive", info);
            }

            @Override
            public void onFail(String info) {
                info = stringToJson("info",info);
                HandonSDK.callSDKResult(objName, objMethod, "ADMOB", "fail", info);
            }

            @Override
            public void onOpen(String info) {
                info = stringToJson("info",info);
                HandonSDK.callSDKResult(objName, objMethod, "ADMOB", "open", info);
            }

            @Override
            public void onStart(String info) {
                info = stringToJson("info",info);
                HandonSDK.callSDKResult(objName, objMethod, "ADMOB", "start", info);
            }

            @Override
            public void onFinish(String info) {
                info = stringToJson("info",info);
                HandonSDK.callSDKResult(objName, objMethod, "ADMOB", "finish", info);
            }

            @Override
            public void onCancel(String info) {
                info = stringToJson("info",info);
                HandonSDK.callSDKResult(objName, objMethod, "ADMOB", "cancel", info);
            }

            @Override
            public void onError(String info) {
                info = stringToJson("info",info);
                HandonSDK.callSDKResult(objName, objMethod, "ADMOB", "error", info);
            }
        });
    }

    /**
     * Reinstalls the callback so show events go to this call's target, then shows the ad on the UI
     * thread.
     */
    public static void rvAdShow(final String objName, final String objMethod, final String adUnitID)
    {
        if (HandonSDK.instance().getAdMob() == null) {
            HandonSDK.callSDKResult(objName, objMethod, "ADMOB", "FAIL", stringToJson("info","Admob is not initialized."));
            return;
        }

        HandonSDK.rvAdSetResultCallback(objName,objMethod);
        HandonSDK.instance().getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HandonLog.d(LOG_TAG, "HandonAdMob 쓰레드 rvAdShow");
                HandonAdMob.getHandonRewardedVideoAd().ShowRewardAds();
            }
        });
    }

    public void onResume()
    {

    }

    public void onPause()
    {

    }

    public void onDestroy()
    {

    }

    /**
     * The host activity must forward its results here. Every request code is passed to the Google
     * wrapper when it exists, and nothing else sees them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        HandonLog.v(LOG_TAG, "onActivityResult - request:" + requestCode + ", result : " + resultCode);

        if(m_google != null)
        {
            m_google.onActivityResult(requestCode,resultCode,data);
        }
    }

    public void facebookLogin(final String objName, final String objMethod)
    {
    }

    public void facebookLogout(final String objName, final String objMethod)
    {

    }

    public String getFacebookProfileData(final String objName, final String objMethod)
    {
        return "none";
    }

    public void initFacebook(String application_id){

    }

    /**
     * Toast needs a thread with a Looper, so this must be called from the UI thread.
     */
    private void ShowToast(String msg)
    {
        Toast.makeText(this.context, msg, Toast.LENGTH_LONG).show();

    }
    /**
     * Sends plain text rather than JSON and bypasses callSDKResult, so the receiver gets no data
     * or state envelope.
     */
    private void AndroidVersionCheck(String objName, String objMethod)
    {
        String msg = "Manufacturer:" + Build.MANUFACTURER + ", Model:" + Build.MODEL + ", Version:" + Build.VERSION.RELEASE;
        UnityPlayer.UnitySendMessage(objName, objMethod, msg);
        HandonLog.d(LOG_TAG, msg);
    }

    public void product_check(String product_id)
    {

    }
}
