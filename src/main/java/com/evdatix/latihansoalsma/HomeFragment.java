/*
 * Home screen fragment that inflates its layout and ties an AdManager banner to the fragment
 * lifecycle. The manager is created in onCreateView, which runs before onResume, onPause and
 * onDestroy use it.
 */
package com.evdatix.latihansoalsma;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdatix.latihansoalsma.data.AdManager;

public class HomeFragment extends Fragment {

    AdManager adManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        adManager = new AdManager(this.getActivity());

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // The banner resumes only after the superclass has resumed the fragment.
        this.adManager.resumeBanner();
    }

    @Override
    public void onPause() {
        // The banner is paused before the superclass call.
        this.adManager.pauseBanner();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The banner is released before the superclass tears down the fragment.
        this.adManager.destroyBanner();
        super.onDestroy();
    }

}
