/*
 * Handles the "Yes" button of the unlock prompt for a locked lesson: the lesson file is downloaded
 * first, and the lesson is unlocked only after a successful download.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class DownloadUnlockConfirmListener implements DialogInterface.OnClickListener {
	final SelectLessonFragment fragment;
	
	DownloadUnlockConfirmListener(SelectLessonFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.downloadLessonThenUnlock();
	}
}
