/*
 * Sends the user to SelectDrillActivity for the finished attempt's lesson, passing its submajor,
 * subject and lesson ids.
 */
package com.evdatix.latihansoalsma;

import android.content.Intent;
import android.view.View;

class SelectDrillClickListener implements View.OnClickListener{
	final TestResultFragment owner;
	SelectDrillClickListener(TestResultFragment owner){
		this.owner=owner;
	}
	@Override
	public void onClick(View view) {
		Intent intent = new Intent(owner.getActivity(), SelectDrillActivity.class);
		// lessonDrillInfo and its session must be non-null here, or the click throws a
		// NullPointerException.
		intent.putExtra(owner.getString(R.string.EXTRA_MESSAGE_SUBMAJOR_ID), owner.lessonDrillInfo.session.submajorId);
		intent.putExtra(owner.getString(R.string.EXTRA_MESSAGE_SUBJECT_ID), owner.lessonDrillInfo.session.subjectId);
		intent.putExtra(owner.getString(R.string.EXTRA_MESSAGE_LESSON_ID), owner.lessonDrillInfo.session.lessonId);
		owner.startActivity(intent);
	}
}
