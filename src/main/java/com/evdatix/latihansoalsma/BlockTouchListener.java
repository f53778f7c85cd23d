/*
 * Touch listener that consumes every touch by returning true, so the view it is set on reacts to
 * none.
 */
package com.evdatix.latihansoalsma;

import android.view.MotionEvent;
import android.view.View;

class BlockTouchListener implements View.OnTouchListener {

    final RunTestFragment fragment;

    BlockTouchListener(RunTestFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
