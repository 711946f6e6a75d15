package com.dortalin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dortalin.example.HostActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Plays Unity's part for the tests. Robolectric keeps static fields from one test to the next. */
public final class TestHost {
    public static final String SECRET = "test-secret";

    /** A new SDK singleton, the game's activity, onStart and initSDK, then the main looper idled. */
    public static HostActivity start() {
        setStatic(HandonSDK.class, "m_instance", null);
        UnityPlayer.messages.clear();
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        HandonSDK.instance().onStart();
        assertTrue(HandonSDK.instance().initSDK(SECRET, false));
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work on other threads; 5 s at most. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last message that Unity received: its text parsed. */
    public static JSONObject last() {
        try {
            return new JSONObject(lastText());
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    public static String lastText() {
        synchronized (UnityPlayer.messages) {
            assertTrue("Unity received nothing", !UnityPlayer.messages.isEmpty());
            return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2];
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
