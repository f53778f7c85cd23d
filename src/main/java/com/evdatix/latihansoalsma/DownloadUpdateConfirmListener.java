/*
 * Handles the "Yes" button shown when a newer lesson version is available, downloading the lesson
 * again and opening the drill screen after a successful download.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class DownloadUpdateConfirmListener implements DialogInterface.OnClickListener {
	final SelectLessonFragment fragment;
	
	DownloadUpdateConfirmListener(SelectLessonFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.downloadLessonThenOpenDrill();
	}
}
