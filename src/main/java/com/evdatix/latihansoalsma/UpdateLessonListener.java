/*
 * Handles Yes on the update prompt by calling downloadLesson, so the newer version is downloaded
 * and synced and the drill is then opened.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class UpdateLessonListener implements DialogInterface.OnClickListener {
    final FavoriteListFragment owner;

    UpdateLessonListener(FavoriteListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.downloadLesson();
    }
}
