/*
 * Dialog button listener that cancels the dialog it belongs to. It also keeps the
 * LevelClickListener it was given when it was built.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

/*
====================================================
Extend OnClickListener for Cancel Dialog Buttons
====================================================
*/
class CancelDrillDialogListener implements DialogInterface.OnClickListener 
{
	final LevelClickListener levelListener;
	
	/**
	 * The reference is held for as long as the listener lives. onClick works only from the dialog
	 * passed to it.
	 */
	CancelDrillDialogListener(LevelClickListener levelClickListener) {
		this.levelListener = levelClickListener;
	}

	/**
	 * cancel() also runs any cancel listener on the dialog, which dismiss() would not.
	 */
	public void onClick(DialogInterface dialog, int id) {
		// User cancelled the dialog
		dialog.cancel();
	}
}
