// Stand-in for the ad service's start-up call (not rebuilt here): it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /** Starts the ad service for an app id. */
    public static void initialize(Context context, String appId) {
    }
}
