/*
 * Base class for screens made of one fragment. Subclasses supply only that fragment, through
 * createFragment.
 */
package com.evdatix.latihansoalsma;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts one screen's fragment, created on a fresh start; after a recreation the fragment manager
 * restores it.
 */
abstract class SingleFragmentActivity extends FragmentActivity {

    abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The fragment goes into android.R.id.content, the window's own content frame, so
            // subclasses need no layout. createFragment is called only from this branch.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, createFragment())
                    .commit();
        }
    }
}
