/*
 * Handles No on the update prompt by opening the drill screen for the selected lesson without
 * downloading the newer version.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class CancelUpdateDialogListener implements DialogInterface.OnClickListener {
    final FavoriteListFragment owner;

    CancelUpdateDialogListener(FavoriteListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.openDrill();
    }
}
