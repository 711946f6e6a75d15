package com.dortalin.example;

import android.app.Activity;
import android.content.Intent;

import com.dortalin.HandonSDK;

/**
 * The game's activity, as Unity's is: it forwards its activity results to the SDK.
 */
public class HostActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HandonSDK.instance().onActivityResult(requestCode, resultCode, data);
    }
}
