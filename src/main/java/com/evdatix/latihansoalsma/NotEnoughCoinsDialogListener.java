/*
 * Button listener for the not-enough-coins dialog of UnlockSolutionClickListener; it does nothing,
 * and the AlertDialog closes itself after the click.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class NotEnoughCoinsDialogListener implements DialogInterface.OnClickListener{
	final UnlockSolutionClickListener owner;
	NotEnoughCoinsDialogListener(UnlockSolutionClickListener owner){
		this.owner=owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int id) {}
}
