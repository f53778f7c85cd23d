/*
 * Runs after a successful download that was started from the unlock prompt. It records the
 * lesson's version as synced, then unlocks the lesson, which updates its row and opens the drill
 * screen. The dialog argument is null when the download task calls it.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

import com.evdatix.latihansoalsma.data.ScoreManager;

class UnlockAfterDownloadListener implements DialogInterface.OnDismissListener {
	final SelectLessonFragment fragment;
	
	UnlockAfterDownloadListener(SelectLessonFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		ScoreManager sm;
		
		sm = new ScoreManager(fragment.getActivity());
		sm.syncLessonVersion(fragment.selectedLesson.session.lessonId);
		
		fragment.unlockLesson();
	}
}
