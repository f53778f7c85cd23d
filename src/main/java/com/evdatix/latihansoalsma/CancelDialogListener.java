/*
 * Handles the "No" button of the lesson unlock prompt by cancelling the dialog, which closes it
 * without downloading or unlocking anything.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final SelectLessonFragment fragment;
	
	CancelDialogListener(SelectLessonFragment fragment) {
		this.fragment = fragment;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
