/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), the host engine that loads this
 * SDK. It holds the current activity and, in place of delivering messages to the game's scripts,
 * prints each one on a line and keeps it, so the example and the tests can read what the game
 * would receive.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, in order: {gameObject, method, message}. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[] {gameObject, method, message});
        }
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
