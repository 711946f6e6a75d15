/*
 * Shows one web page from a remote platform in a full-screen WebView, with a close button that
 * goes back. Callers set the public static fields and call setDebugOption before starting the
 * activity, because onCreate reads them only once. onCreate joins PLATFORM_URL, a form or list
 * path chosen by gubun and lang, and a query string built from the static player fields. The
 * resulting URL is then loaded with caching off.
 */
package com.dortalin.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dortalin.HandonLog;
import com.dortalin.R;

public class CSActivity extends Activity {

    private String LOG_TAG = "Handon WebViewActivity"; 

    private static String PLATFORM_DEV_V1 = "http://192.168.0.3:8002/v1";
    private static String PLATFORM_LIVE_V1 = "https://platform.studio.example:8080/#";
    /**
     * Stays empty until setDebugOption runs, and onCreate concatenates it as-is. A launch before
     * that call therefore loads a bare relative path such as "/form_kr?game_id=...".
     */
    private static String PLATFORM_URL = "";

    public static String lang = "KR";
    public static String game_id = "";
    public static String player_code = "";
    public static String market = "";
    /**
     * Compared case-insensitively with "FORM", and every other value selects a list page.
     */
    public static String gubun = "FORM";
    public static String ver = "";

    private String list_en_url = "/list?";
    private String form_en_url = "/form?";
    private String list_kr_url = "/list_kr?";
    private String form_kr_url = "/form_kr?";
    private String list_jp_url = "/list_jp?";
    private String form_jp_url = "/form_jp?";
    private String list_cn_url = "/list_cn?";
    private String form_cn_url = "/form_cn?";

    private WebView mWebView;
    private WebSettings mWebSettings;

    private String loadURL = "";

    /**
     * Only changes PLATFORM_URL, so it affects activities created after the call and not one
     * already showing.
     */
    public static void setDebugOption (boolean isDebug){
        if(isDebug){
            PLATFORM_URL = PLATFORM_DEV_V1;
        }else{
            PLATFORM_URL = PLATFORM_LIVE_V1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.handon_webview);

        mWebView = findViewById(R.id.webView);

        /*CLOSE YOUR WINDOW*/
        View.OnClickListener cBtnListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                HandonLog.d( LOG_TAG, "onBackPressed()");  
                // Goes through the default back handling, which finishes this activity and returns
                // to the one that launched it.
                CSActivity.super.onBackPressed();
            }   
        };
        Button close_btn = findViewById(R.id.close_btn);
        close_btn.setOnClickListener(cBtnListener);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);

        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(false);

        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setDomStorageEnabled(true);

        mWebSettings.setSupportZoom(true);

        // With game_id "g1", player_code "p7", market "m", ver "2" and lang "kr", this gives
        // "game_id=g1&player_code=p7&market=m&ver=2&lang=kr". lang keeps the caller's case here,
        // while the switch below upper-cases it.
        String common_params = "game_id=" + game_id + "&player_code=" + player_code + "&market=" + market + "&ver=" + ver + "&lang=" + lang;
        if(gubun.toUpperCase().equals("FORM")){
            // Codes other than EN, KR, JP and CN fall back to the English page. For example "de"
            // gives PLATFORM_URL + "/form?" + common_params.
            switch(lang.toUpperCase()){
                case "EN":
                    loadURL = PLATFORM_URL + form_en_url + common_params;
                    break;
                case "KR":
                    loadURL = PLATFORM_URL + form_kr_url + common_params;
                    break;
                case "JP":
                    loadURL = PLATFORM_URL + form_jp_url + common_params;
                    break;
                case "CN":
                    loadURL = PLATFORM_URL + form_cn_url + common_params;
                    break;
                default:
                    loadURL = PLATFORM_URL + form_en_url + common_params;
            }
        }else{
            switch(lang.toUpperCase()){
                case "EN":
                    loadURL = PLATFORM_URL + list_en_url + common_params;
                    break;
                case "KR":
                    loadURL = PLATFORM_URL + list_kr_url + common_params;
                    break;
                case "JP":
                    loadURL = PLATFORM_URL + list_jp_url + common_params;
                    break;
                case "CN":
                    loadURL = PLATFORM_URL + list_cn_url + common_params;
                    break;
                default:
                    loadURL = PLATFORM_URL + list_en_url + common_params;
            }
        }

        // Loaded once per onCreate, and because of LOAD_NO_CACHE every launch fetches the page
        // again.
        mWebView.loadUrl(loadURL);
    }
}
