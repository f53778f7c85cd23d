/*
 * Serves as the OK button of the not-enough-coins notice for a lesson; it does nothing, because
 * pressing the button already closes the dialog.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class LessonOkListener implements DialogInterface.OnClickListener {
	final SelectLessonFragment fragment;
	
	LessonOkListener(SelectLessonFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
