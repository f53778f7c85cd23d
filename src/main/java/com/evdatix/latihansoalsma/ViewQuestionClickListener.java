/*
 * Reopens RunTestActivity for the same attempt with no online check, no coin charge and no log. It
 * sends the same four extras that the unlock listeners send after payment.
 */
package com.evdatix.latihansoalsma;

import android.content.Intent;
import android.view.View;

class ViewQuestionClickListener implements View.OnClickListener{
	final TestResultFragment owner;
	ViewQuestionClickListener(TestResultFragment owner){
		this.owner=owner;
	}
	@Override
	public void onClick(View view) {
		// The reset also affects the fragment's testInfo, because the same object is mutated.
		owner.testInfo.reset();
		Intent intent = new Intent(owner.getActivity(), RunTestActivity.class);
		intent.putExtra(owner.getString(R.string.EXTRA_MESSAGE_DRILL_LEVEL_RULE), owner.drillLevelRule);
		intent.putExtra(owner.getString(R.string.EXTRA_MESSAGE_LESSON_DRILL_INFO), owner.lessonDrillInfo);
		intent.putExtra(owner.getString(R.string.EXTRA_MESSAGE_TEST_INFO), owner.testInfo);
		intent.putExtra(owner.getString(R.string.EXTRA_MESSAGE_TEST_RESULT), owner.testResult);
		owner.startActivity(intent);
	}
}
