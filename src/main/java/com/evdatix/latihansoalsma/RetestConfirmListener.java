/*
 * On Yes, starts RunTestActivity with only the level rule and the lesson info of the result
 * fragment.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;
import android.content.Intent;

class RetestConfirmListener implements DialogInterface.OnClickListener{
	final RetestClickListener owner;
	RetestConfirmListener(RetestClickListener owner){
		this.owner=owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int id) {
		// owner.owner is the TestResultFragment, reached through RetestClickListener. No test-info
		// or result extras are sent, unlike the view and unlock listeners.
		Intent intent = new Intent(owner.owner.getActivity(), RunTestActivity.class);
		intent.putExtra(owner.owner.getString(R.string.EXTRA_MESSAGE_DRILL_LEVEL_RULE), owner.owner.drillLevelRule);
		intent.putExtra(owner.owner.getString(R.string.EXTRA_MESSAGE_LESSON_DRILL_INFO), owner.owner.lessonDrillInfo);
		owner.owner.startActivity(intent);
	}
}
