package com.telvonor.screenshot;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;

/**
 * Shows MoPub ads on the screen that creates it.
 */
public class MoPubAdsHandlerBannerNdInterstitial {

    private Activity activity;

    public MoPubAdsHandlerBannerNdInterstitial(Activity activity, String screenName) {
        this.activity = activity;
    }

    /**
     * Puts a banner into the activity's adsView and loads it.
     */
    public void handleBannerAds() {
        MoPubView moPubView = new MoPubView(activity);
        moPubView.setAdUnitId(activity.getString(R.string.mopub_banner_ad_unit_id));
        // The screen's layout must hold a RelativeLayout with id adsView. Without one, addView
        // throws a NullPointerException.
        RelativeLayout adsView = activity.findViewById(R.id.adsView);
        // Each call adds another banner, so two calls leave two banners in adsView.
        adsView.addView(moPubView);
        moPubView.loadAd();
    }
}
