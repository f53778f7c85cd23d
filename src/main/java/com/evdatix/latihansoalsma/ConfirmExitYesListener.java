/*
 * Dialog button handler for the "yes" answer of the exit confirmation; it finishes the test
 * through the parent listener's fragment.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class ConfirmExitYesListener implements DialogInterface.OnClickListener {

    final DoneButtonListener parent;

    ConfirmExitYesListener(DoneButtonListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        parent.fragment.finishTest();
    }
}
