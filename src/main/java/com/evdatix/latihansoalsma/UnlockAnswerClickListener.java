/*
 * Handles the view-answers button. When online, it charges getCoinCost unless the result's
 * isLocked() is true, logs the outcome and reopens RunTestActivity with all four of the fragment's
 * objects. Offline, it only shows an informational dialog.
 */
package com.evdatix.latihansoalsma;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.evdatix.latihansoalsma.data.HttpHelper;
import com.evdatix.latihansoalsma.data.UserActivityManager;

class UnlockAnswerClickListener implements View.OnClickListener{
	final TestResultFragment owner;
	
	UnlockAnswerClickListener(TestResultFragment owner){
		this.owner=owner;
	}
	@Override
	public void onClick(View view) {
		// Offline, nothing is charged, logged or started; the user just sees a message with an OK
		// button.
		if(HttpHelper.isOnline(owner.getActivity())){
			int cost=owner.testEngine.getCoinCost();
			int coins=owner.testEngine.getCoins();
			// The shortfall check, like the payment below, is skipped when isLocked() is true. A cost
			// of 8 with 3 coins reports 5.
			if(!owner.testResult.isLocked() && coins<cost){
				UserActivityManager.logActivity(owner.getActivity(), 
					62, 
					3, 
					2,
					owner.testInfo.title, "", "", ""
				);
				String message = owner.getString(R.string.info_unlockanswer_coinnotenough, (cost-coins));
				AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
				builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(owner.getString(R.string.word_OK),new UnlockAnswerNotEnoughCoinsListener(this));
				builder.create().show();
			}else if(owner.testResult.isLocked() || owner.testEngine.payCoinCost(owner.testResult)){
				UserActivityManager.logActivity(owner.getActivity(), 
					62, 
					1, 
					1,
					owner.testInfo.title, "", "", ""
				);
				// reset mutates the same CarouselState the fragment holds, so the fragment's own
				// testInfo is reset too before it is sent in the intent.
				owner.testInfo.reset();
				Intent intent = new Intent(owner.getActivity(), RunTestActivity.class);
				intent.putExtra(owner.getString(R.string.EXTRA_MESSAGE_DRILL_LEVEL_RULE), owner.drillLevelRule);
				intent.putExtra(owner.getString(R.string.EXTRA_MESSAGE_LESSON_DRILL_INFO), owner.lessonDrillInfo);
				intent.putExtra(owner.getString(R.string.EXTRA_MESSAGE_TEST_INFO), owner.testInfo);
				intent.putExtra(owner.getString(R.string.EXTRA_MESSAGE_TEST_RESULT), owner.testResult);
				owner.startActivity(intent);
			}
		}else{
			String message = owner.getString(R.string.info_testresult_showkey_must_connected);
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
			builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(owner.getString(R.string.word_OK),new UnlockAnswerNotConnectedListener(this));
			builder.create().show();
		}
	}
}
