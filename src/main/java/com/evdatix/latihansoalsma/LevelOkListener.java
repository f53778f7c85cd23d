/*
 * Dialog button listener whose press does nothing of its own, for buttons that only need to close
 * the dialog. It keeps the LevelClickListener it was given.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

/*
====================================================
Extend OnClickListener for Do-Nothing Dialog Buttons
===================================================
*/
class LevelOkListener implements DialogInterface.OnClickListener 
{
	final LevelClickListener levelListener;
	
	LevelOkListener(LevelClickListener levelClickListener) {
		this.levelListener = levelClickListener;
	}

	/**
	 * Nothing else is needed, because the dialog closes itself after any button press.
	 */
	public void onClick(DialogInterface dialog, int id) {
	}
}
