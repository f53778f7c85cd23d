/*
 * Handles the "No" button of the update prompt: the update is skipped and the drill screen opens
 * with the question file already stored.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class OpenDrillCancelListener implements DialogInterface.OnClickListener {
	final SelectLessonFragment fragment;
	
	OpenDrillCancelListener(SelectLessonFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.openDrillScreen();
	}
}
