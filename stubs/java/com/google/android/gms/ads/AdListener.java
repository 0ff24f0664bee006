// Stand-in for the ad service's listener (not rebuilt): the app overrides what it needs.
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here; the real class also has onAdLoaded and other callbacks.
 */
public abstract class AdListener {
    public void onAdClosed() { }
}
