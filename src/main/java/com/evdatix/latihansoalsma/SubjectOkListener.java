/*
 * Serves as the OK button of the not-enough-coins notice for a subject; pressing it only closes
 * the dialog.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class SubjectOkListener implements DialogInterface.OnClickListener {
	final SelectSubjectFragment fragment;
	
	SubjectOkListener(SelectSubjectFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
