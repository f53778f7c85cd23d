/*
 * Handles the No button of the missing-file prompt by cancelling the dialog, so the lesson is
 * neither downloaded nor opened.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class CancelFileMissingDialogListener implements DialogInterface.OnClickListener {
    final FavoriteListFragment owner;

    CancelFileMissingDialogListener(FavoriteListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
