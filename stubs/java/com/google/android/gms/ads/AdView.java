// Stand-in for the ad service's banner view (not rebuilt): an empty view of the banner's size that
// can sit in a layout; nothing goes to the network and no ad is drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize = AdSize.BANNER;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Ignored here. The real view stores the unit id and rejects a second call.
     */
    public void setAdUnitId(String adUnitId) { }

    /**
     * Does nothing here. The real loadAd fetches an ad over the network and needs the size and
     * unit id set first.
     */
    public void loadAd(AdRequest request) { }

    public void destroy() { }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (adSize.width * density), widthMeasureSpec),
                resolveSize((int) (adSize.height * density), heightMeasureSpec));
    }
}
