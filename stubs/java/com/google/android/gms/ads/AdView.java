// Stand-in for the ad service's banner view (not rebuilt): an empty view that can sit in a layout;
// nothing goes to the network and no ad is drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) { }

    public void setAdUnitId(String adUnitId) { }

    public void loadAd(AdRequest request) { }
}
