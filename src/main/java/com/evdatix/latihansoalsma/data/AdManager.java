/*
 * Wraps Google Mobile Ads banner and interstitial ads for one Context, and both ad types share the
 * single AdRequest built in the constructor. Both loaders do nothing while offline. The banner
 * must be loaded into a RelativeLayout before pause, resume or destroy have any effect. An
 * interstitial is shown only once loadInterstitial has finished loading one, and each successful
 * show immediately starts loading the next.
 */
package com.evdatix.latihansoalsma.data;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

public class AdManager {
    private AdView bannerAd;
    private Context context;
    private  InterstitialAd interstitialAd;
    AdRequest adRequest;

    public AdManager(Context context) {
        super();
        this.context = context;
        // The request's birthday is the current time minus a fixed millisecond offset, computed
        // once per instance.
        long t = System.currentTimeMillis();
        long sub = t - 712316928L;
        Date dd = new Date(sub);
        adRequest = new AdRequest.Builder()
                .setBirthday(dd)
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
    }

    public void destroyBanner() {
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }
    }

    public void loadBanner(View rootView, int layoutId) {
        if (!HttpHelper.isOnline(context))
            return;
        bannerAd = new AdView(context);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        // The layout id must name a RelativeLayout inside rootView, or the cast fails. Each call
        // adds a new AdView, so calling twice leaves two banners while only the latest is held for
        // pause, resume and destroy.
        RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(layoutId);
        relativeLayout.addView(bannerAd);
        if (this.adRequest != null) {
            this.bannerAd.loadAd(this.adRequest);
        }
    }

    public boolean showInterstitial(AdListener adListener) {
        boolean adShown = false;
        // Returns false and shows nothing if no interstitial was ever created, for example while
        // offline, or if it is still loading.
        if (this.interstitialAd!=null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.setAdListener(adListener);
            this.interstitialAd.show();
            adShown = true;
            // prepare the next interstitial right away
            loadInterstitial();
        }
        return adShown;
    }

    public void pauseBanner() {
        if (this.bannerAd != null) {
            this.bannerAd.pause();
        }
    }

    public void resumeBanner() {
        if (this.bannerAd != null) {
            this.bannerAd.resume();
        }
    }
    /**
     * Replaces any previous interstitial with a new one and starts loading it; showInterstitial
     * checks isLoaded before using it.
     */
    public void loadInterstitial() {
        if (!HttpHelper.isOnline(this.context)) {
            return;
        }
        this.interstitialAd = new InterstitialAd(this.context);
        this.interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        if (this.adRequest != null) {
            this.interstitialAd.loadAd(this.adRequest);
        }
    }
}
