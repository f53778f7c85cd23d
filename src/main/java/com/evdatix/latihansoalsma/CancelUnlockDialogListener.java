/*
 * Handles No on the unlock prompt by cancelling the dialog, leaving the lesson locked and nothing
 * recorded through ScoreManager.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class CancelUnlockDialogListener implements DialogInterface.OnClickListener {
    final FavoriteListFragment owner;

    CancelUnlockDialogListener(FavoriteListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
