/*
 * Ad listener that sends the test fragment to its score screen once the interstitial ad is closed.
 */
package com.evdatix.latihansoalsma;

import com.google.android.gms.ads.AdListener;

class AdClosedListener extends AdListener {

    final RunTestFragment fragment;

    AdClosedListener(RunTestFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onAdClosed() {
        fragment.openScoreScreen();
    }
}
