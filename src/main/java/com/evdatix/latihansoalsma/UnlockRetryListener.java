/*
 * Handles Yes on the locked-lesson prompt by calling downloadUpdate, which shows the download
 * dialog for the selected lesson.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class UnlockRetryListener implements DialogInterface.OnClickListener {
    final FavoriteListFragment owner;

    UnlockRetryListener(FavoriteListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.downloadUpdate();
    }
}
