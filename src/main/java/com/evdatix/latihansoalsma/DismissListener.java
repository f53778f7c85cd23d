/*
 * Calls the owning FavoriteListFragment's unlockLesson each time the dialog it is attached to is
 * dismissed, however it closes.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
	final FavoriteListFragment owner;
	DismissListener(FavoriteListFragment owner){
		this.owner=owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.unlockLesson();
	}
}
