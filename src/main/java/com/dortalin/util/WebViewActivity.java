/*
 * Opens one of twelve static document pages (terms, privacy policy or FAQ, each in EN, KR, JP or
 * CN) in a WebView with a close button. Callers set the static gubun and lang before starting the
 * activity. onCreate upper-cases both values, picks the URL from two nested choices and loads it
 * with caching off. No state survives between launches except those two static fields, so the last
 * values set stay in effect for later launches.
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

public class WebViewActivity extends Activity {

    private String LOG_TAG = "Handon WebViewActivity"; 

    /**
     * Compared upper-cased, so "kr" and "KR" select the same page. Any code other than EN, KR, JP
     * or CN resolves to the English page.
     */
    public static String lang = "KR";
    public static String gubun = "TERMS"; // TERMS, POLICY, otherwise FAQ

    private String term_kr_url = "http://www.studio.example/html/Terms_of_service_kr.html";
    private String term_en_url = "http://www.studio.example/html/Terms_of_service_en.html";
    private String term_cn_url = "http://www.studio.example/html/Terms_of_service_cn.html";
    private String term_jp_url = "http://www.studio.example/html/Terms_of_service_jp.html";
    private String policy_kr_url = "http://www.studio.example/html/privacy_policy_kr.html";
    private String policy_en_url = "http://www.studio.example/html/privacy_policy_en.html";
    private String policy_cn_url = "http://www.studio.example/html/privacy_policy_cn.html";
    private String policy_jp_url = "http://www.studio.example/html/privacy_policy_jp.html";
    private String faq_en_url = "http://www.studio.example/html/BASEBALLPLAYFAQ_EN.HTML";
    private String faq_kr_url = "http://www.studio.example/html/BASEBALLPLAYFAQ_KR.HTML";
    private String faq_jp_url = "http://www.studio.example/html/BASEBALLPLAYFAQ_JP.HTML";
    private String faq_cn_url = "http://www.studio.example/html/BASEBALLPLAYFAQ_CN.HTML";
    private WebView mWebView;
    private WebSettings mWebSettings;
    
    private String loadURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handon_webview);
        mWebView = findViewById(R.id.webView);

        // Uses the default back handling, which finishes this activity.
        View.OnClickListener cBtnListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                HandonLog.d( LOG_TAG, "onBackPressed()");  
                WebViewActivity.super.onBackPressed();
            }   
        };
        Button close_btn = findViewById(R.id.close_btn);
        close_btn.setOnClickListener(cBtnListener);

        // Without a WebViewClient, links tapped inside the page could open in an external browser,
        // so this keeps them in this view.
        mWebView.setWebViewClient(new WebViewClient());
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);

        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(false);

        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Disabling the cache means an edited document on the server shows up on the next launch.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setDomStorageEnabled(true);

        mWebSettings.setSupportZoom(true);

        // Checked first, so "TERMS" wins regardless of lang, and "terms" matches too.
        if(gubun.toUpperCase().equals("TERMS")){
            switch(lang.toUpperCase()){
                case "EN": 
                    loadURL = term_en_url; 
                    break;
                case "KR": 
                    loadURL = term_kr_url; 
                    break;
                case "JP": 
                    loadURL = term_jp_url; 
                    break;
                case "CN": 
                    loadURL = term_cn_url; 
                    break;
                default: 
                    loadURL = term_en_url;
            }                
        }else if(gubun.toUpperCase().equals("POLICY")){
            switch(lang.toUpperCase()){
                case "EN": 
                    loadURL = policy_en_url; 
                    break;
                case "KR": 
                    loadURL = policy_kr_url; 
                    break;
                case "JP": 
                    loadURL = policy_jp_url; 
                    break;
                case "CN": 
                    loadURL = policy_cn_url; 
                    break;
                default: 
                    loadURL = policy_en_url;
            }
        }else{
            switch(lang.toUpperCase()){
                case "EN": 
                    loadURL = faq_en_url; 
                break;
                case "KR": 
                    loadURL = faq_kr_url; 
                break;
                case "JP": 
                    loadURL = faq_jp_url; 
                break;
                case "CN": 
                    loadURL = faq_cn_url; 
                break;
                // An unmatched lang such as "DE" loads the English FAQ.
                default: 
                    loadURL = faq_en_url;
            }
        }

        // The Korean message reads roughly "calling the web view". It is followed by the chosen
        // URL, so the log shows which page was selected.
        HandonLog.d( LOG_TAG, "웹뷰를 호출합니다.!!");  
        HandonLog.d( LOG_TAG, loadURL);   
        // Loaded once per onCreate, and a new launch repeats the whole selection using the current
        // static values.
        mWebView.loadUrl(loadURL);
    }
}
