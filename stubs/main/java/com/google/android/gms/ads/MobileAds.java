// Stand-in for Google's mobile ads SDK, which no registry serves: SDK setup and the app's mute setting.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static volatile boolean appMuted;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Nothing to set up: the stand-in's ads load locally.
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static boolean isAppMuted() {
        return appMuted;
    }
}
