/*
 * Button listener for the offline dialog of UnlockSolutionClickListener; it does nothing, and the
 * AlertDialog closes itself after the click.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class NotConnectedDialogListener implements DialogInterface.OnClickListener{
	final UnlockSolutionClickListener owner;
	NotConnectedDialogListener(UnlockSolutionClickListener owner){
		this.owner=owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int id) {}
}
