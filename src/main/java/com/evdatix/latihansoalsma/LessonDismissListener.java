/*
 * Runs when the lesson download dialog closes, whatever way it closes: it records the selected
 * lesson's version through ScoreManager and then opens its drill.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

import com.evdatix.latihansoalsma.data.ScoreManager;

class LessonDismissListener implements DialogInterface.OnDismissListener {
    final FavoriteListFragment owner;

    LessonDismissListener(FavoriteListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ScoreManager sm = new ScoreManager(owner.getActivity());
        sm.syncLessonVersion(owner.selectedLesson.session.lessonId);
        owner.openDrill();
    }
}
