/*
 * Handles the view-solution button. When online, it charges getAttemptCost for this result unless
 * isArchived() is true, logs the outcome and reopens RunTestActivity with all four of the
 * fragment's objects. Offline, it only shows an informational dialog.
 */
package com.evdatix.latihansoalsma;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.evdatix.latihansoalsma.data.HttpHelper;
import com.evdatix.latihansoalsma.data.UserActivityManager;

class UnlockSolutionClickListener implements View.OnClickListener{
	final TestResultFragment owner;
	UnlockSolutionClickListener(TestResultFragment owner){
		this.owner=owner;
	}
	@Override
	public void onClick(View view) {
		if(HttpHelper.isOnline(owner.getActivity())){
			// The cost depends on the result itself. The shortfall shown is cost minus coins, so a
			// cost of 10 with 4 coins reports 6.
			int cost=owner.testEngine.getAttemptCost(owner.testResult);
			int coins=owner.testEngine.getCoins();
			// When isArchived() is true, the shortfall check and the payment are both skipped, so
			// the solution opens regardless of the coin balance.
			if(!owner.testResult.isArchived() && coins<cost){
				UserActivityManager.logActivity(owner.getActivity(), 
					63, 
					3, 
					2,
					owner.testInfo.title, "", "", ""
				);
				String message = owner.getString(R.string.info_unlocksolution_coinnotenough, (cost-coins));
				AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
				builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(owner.getString(R.string.word_OK),new NotEnoughCoinsDialogListener(this));
				builder.create().show();
			}else if(owner.testResult.isArchived() || owner.testEngine.payAttemptCost(owner.testResult)){
				UserActivityManager.logActivity(owner.getActivity(), 
					63, 
					1, 
					1,
					owner.testInfo.title, "", "", ""
				);
				// This resets the fragment's own testInfo object, which is then passed in the
				// intent.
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
				.setPositiveButton(owner.getString(R.string.word_OK),new NotConnectedDialogListener(this));
			builder.create().show();
		}
	}
}
