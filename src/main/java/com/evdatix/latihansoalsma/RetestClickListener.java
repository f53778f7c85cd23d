/*
 * Asks the user to confirm a retest before anything happens, then hands the choice to
 * RetestConfirmListener or RetestCancelListener.
 */
package com.evdatix.latihansoalsma;

import android.app.AlertDialog;
import android.view.View;

class RetestClickListener implements View.OnClickListener{
	final TestResultFragment owner;
	RetestClickListener(TestResultFragment owner){
		this.owner=owner;
	}
	@Override
	public void onClick(View view) {
		String message = owner.getString(R.string.confirm_testresult_retest);
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
		// With setCancelable(false), the back key and outside taps cannot close the dialog, so
		// only the Yes or No button closes it.
		builder.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(owner.getString(R.string.word_yes),new RetestConfirmListener(this))
			.setNegativeButton(owner.getString(R.string.word_no),new RetestCancelListener(this));
		builder.create().show();
	}
}
