/*
 * Stand-in for MoPub's banner view: the ad service can't be reached here. It takes an ad unit id,
 * and loading shows a plain placeholder in place of an ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.widget.TextView;

public class MoPubView extends TextView {

    private String adUnitId;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        // Only shows text; MoPub requests a real ad.
        setText("Ad: " + adUnitId);
    }
}
