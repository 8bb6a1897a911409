// Stand-in for the ad service's listener type (not rebuilt here).
package com.google.android.gms.ads;

public abstract class AdListener {
}
