// Stand-in for the ad service's full-screen ad (not rebuilt): loadAd makes it loaded at once with
// no network, and show() closes it at once through its listener's onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) { }

    public void setAdUnitId(String adUnitId) { }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Marks the ad loaded at once with no network. The real one loads asynchronously and
        // reports through onAdLoaded.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        // Calls onAdClosed synchronously inside show(). The real ad opens full screen and closes
        // only when dismissed.
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
