// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): no ad is fetched or shown.
// A banner's place in a layout, left empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private final VideoController videoController = new VideoController();

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here. The SDK requests and shows a banner.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
