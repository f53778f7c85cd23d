/*
 * Negative-button handler of the retest confirmation dialog; it cancels the dialog, so the result
 * screen stays unchanged.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class RetestCancelListener implements DialogInterface.OnClickListener{
	final RetestClickListener owner;
	RetestCancelListener(RetestClickListener owner){
		this.owner=owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
