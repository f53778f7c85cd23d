/*
 * Handles No on the storage-move prompt by cancelling the dialog; nothing is copied or saved and
 * the settings screen stays open.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class CancelMoveDialogListener implements DialogInterface.OnClickListener {
    final SaveSettingsListener owner;

    CancelMoveDialogListener(SaveSettingsListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
