/*
 * Dialog button handler for the "no" answer of the exit confirmation; it only cancels the dialog,
 * and the test keeps running.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class ConfirmExitNoListener implements DialogInterface.OnClickListener {

    final DoneButtonListener parent;

    ConfirmExitNoListener(DoneButtonListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
