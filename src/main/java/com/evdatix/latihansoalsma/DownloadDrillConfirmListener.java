/*
 * Handles the "Yes" button shown when an unlocked lesson has no question file on the device,
 * starting the download and opening the drill screen once it succeeds.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class DownloadDrillConfirmListener implements DialogInterface.OnClickListener {
	final SelectLessonFragment fragment;
	
	DownloadDrillConfirmListener(SelectLessonFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.downloadLessonThenOpenDrill();
	}
	
}
