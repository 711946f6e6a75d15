package com.dortalin.example;

import com.dortalin.HandonSDK;
import com.dortalin.platform.HandonPlatformApi;
import com.dortalin.stub.PlatformServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does Unity's part under Robolectric: the game's activity, the SDK's start and a guest login
 * against the platform server's stand-in on 127.0.0.1. UnityPlayer prints what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        String secretKey = "example-secret";
        PlatformServer server = PlatformServer.start(secretKey);
        HandonPlatformApi.setServerUrl(server.baseUrl());

        UnityPlayer.currentActivity = Robolectric.buildActivity(HostActivity.class).setup().get();
        HandonSDK.instance().onStart();
        System.out.println("initSDK: " + HandonSDK.instance().initSDK(secretKey, false));

        HandonSDK.instance().guestLogin("UnityPlugin", "OnGuestLogin", "{\"device_id\":\"example-device\"}");
        server.stop();
    }
}
