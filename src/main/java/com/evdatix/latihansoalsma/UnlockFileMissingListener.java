/*
 * Handles Yes on the missing-file prompt by calling downloadLesson, which downloads the selected
 * lesson and then opens its drill.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class UnlockFileMissingListener implements DialogInterface.OnClickListener {
    final FavoriteListFragment owner;

    UnlockFileMissingListener(FavoriteListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.downloadLesson();
    }
}
