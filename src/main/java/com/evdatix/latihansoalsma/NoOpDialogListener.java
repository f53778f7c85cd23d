/*
 * Does nothing on click; because an AlertDialog closes itself after a button press, this only
 * serves as the OK button's handler.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final FavoriteListFragment owner;

    NoOpDialogListener(FavoriteListFragment owner) {
        this.owner = owner;

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
