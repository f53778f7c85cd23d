/*
 * Ends the whole process with System.exit(0) when the dialog button is pressed, instead of
 * finishing activities normally.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final HomeActivity owner;

    ExitDialogListener(HomeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        System.exit(0);
    }
}
