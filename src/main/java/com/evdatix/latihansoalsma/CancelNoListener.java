/*
 * Handles the "No" button shown when an unlocked lesson's question file is missing; cancelling the
 * dialog closes it and no download starts.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class CancelNoListener implements DialogInterface.OnClickListener {
	final SelectLessonFragment fragment;
	
	CancelNoListener(SelectLessonFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
