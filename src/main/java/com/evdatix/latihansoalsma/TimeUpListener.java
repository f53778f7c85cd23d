/*
 * Dialog button handler for the time-is-up alert; pressing OK finishes the test on the fragment.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class TimeUpListener implements DialogInterface.OnClickListener {

    final RunTestFragment fragment;

    TimeUpListener(RunTestFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        fragment.finishTest();
    }
}
