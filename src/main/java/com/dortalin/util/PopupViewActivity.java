/*
 * Shows a server-maintenance notice whose text and times come from a JSON string that the caller
 * places in the static message field before starting the activity. onCreate parses that string,
 * trims the two timestamps, HTML-escapes all three values and renders them in a fixed page. The
 * page is loaded into a WebView from memory rather than from the network. Both buttons only return
 * to the previous screen.
 */
package com.dortalin.util;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dortalin.HandonLog;
import com.dortalin.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupViewActivity extends Activity {

    private String LOG_TAG = "Handon PopupViewActivity"; 

    /**
     * Expected to be a JSON object with string keys "message", "start_date" and "end_date", and it
     * is read once per onCreate.
     */
    public static String message="";
    private WebView mWebView;
    private WebSettings mWebSettings;
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.handon_popup);

        mWebView = findViewById(R.id.popup);

        /*CLOSE YOUR WINDOW*/
        View.OnClickListener cBtnListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                HandonLog.d( LOG_TAG, "onBackPressed()");  
                PopupViewActivity.super.onBackPressed();
            }   
        };

        // Behaves exactly like the close listener. It logs and goes back without recording
        // anything.
        View.OnClickListener nBtnListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                HandonLog.d( LOG_TAG, "onBackPressed()");  
                PopupViewActivity.super.onBackPressed();
            }   
        };

        Button close_btn = findViewById(R.id.close_btn);
        close_btn.setOnClickListener(cBtnListener);

        Button noshow_btn = findViewById(R.id.noshow_btn);
        noshow_btn.setOnClickListener(nBtnListener);

        mWebView.setWebViewClient(new WebViewClient());
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);

        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(false);

        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setDomStorageEnabled(true);

        mWebSettings.setSupportZoom(true);

        String html = ""; 
        String s_date = "";
        String e_date = "";
        String message_ = "";

        try {
            JSONObject jObject = new JSONObject(message);
            message_ = jObject.getString("message");
            // Replacing "T" and keeping 19 characters turns "YYYY-MM-DDThh:mm:ss.sssZ" into
            // "YYYY-MM-DD hh:mm:ss". A value shorter than 19 characters makes substring throw
            // StringIndexOutOfBoundsException, which the catch below does not handle.
            s_date = jObject.getString("start_date").replace("T", " ").substring(0, 19);
            e_date = jObject.getString("end_date").replace("T", " ").substring(0, 19);

            HandonLog.d( LOG_TAG, "s_date:" + s_date + ",e_date:" + e_date);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // htmlEncode escapes characters such as <, > and &, so server text appears as plain text
        // and is not parsed as markup.
        html = "<html><head>" +
               "<title>Server Maintenance</title>" +
               "</head><body>" +
               "<br>" +
               "<h1>SERVER MAINTENANCE</h1>" +
               "The Server is currently undergoing maintenance.<br>Please try again after maintenance completed.<br><br>" +
               "<h3> Server maintenance time</h3>" +
               "start : "+TextUtils.htmlEncode(s_date)+"(UTC)"+"<br>" +
               "end : "+TextUtils.htmlEncode(e_date)+"(UTC)"+"<br>" +
               "content : "+ TextUtils.htmlEncode(message_) +"</body></html>";

        // The null base and history URLs mean the page has no origin to resolve relative links
        // against.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);        
    }
}
