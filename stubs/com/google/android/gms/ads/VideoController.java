// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): no ad is fetched or shown.
// A banner's video: none plays, so there is nothing to pause or stop.
package com.google.android.gms.ads;

public class VideoController {

    VideoController() {
    }

    public void pause() {
    }

    public void stop() {
    }
}
