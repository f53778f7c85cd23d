/*
 * Starts RunTestActivity when Yes is pressed in the drill confirmation dialog. It passes two
 * extras under string-resource keys: the level rule that LevelClickListener stored in the
 * adapter's selectedRule, and the lesson's progress map.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;
import android.content.Intent;

/*
====================================================
Extend OnClickListener for Navigation Dialog Buttons
===================================================
*/
class StartDrillDialogListener implements DialogInterface.OnClickListener 
{
	final LevelClickListener levelListener;
	
	StartDrillDialogListener(LevelClickListener levelClickListener) {
		this.levelListener = levelClickListener;
	}

	public void onClick(DialogInterface dialog, int id) {
		Intent intent = new Intent(levelListener.adapter.activity, RunTestActivity.class);

		intent.putExtra(levelListener.adapter.activity.getString(R.string.EXTRA_MESSAGE_DRILL_LEVEL_RULE), levelListener.adapter.selectedRule);
		intent.putExtra(levelListener.adapter.activity.getString(R.string.EXTRA_MESSAGE_LESSON_DRILL_INFO), levelListener.adapter.lessonDrill);
		

		levelListener.adapter.activity.startActivity(intent);
	}
}
