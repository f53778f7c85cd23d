/*
 * Button listener for the coin-shortfall dialog of UnlockAnswerClickListener; it does nothing, and
 * the AlertDialog closes itself after the click.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class UnlockAnswerNotEnoughCoinsListener implements DialogInterface.OnClickListener{
	final UnlockAnswerClickListener owner;
	UnlockAnswerNotEnoughCoinsListener(UnlockAnswerClickListener owner){
		this.owner=owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int id) {}
}
