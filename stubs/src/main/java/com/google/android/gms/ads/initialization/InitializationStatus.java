/*
 * Stand-in for the Mobile Ads SDK's initialisation status
 * (com.google.android.gms.ads.initialization.InitializationStatus): handed to the listener once
 * MobileAds has initialised. It carries nothing, as there are no mediation adapters here.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
