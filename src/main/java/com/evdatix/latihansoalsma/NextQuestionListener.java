/*
 * Click handler that asks the test fragment for the question after the current index; goToQuestion
 * ignores indexes past the end.
 */
package com.evdatix.latihansoalsma;

import android.view.View;

class NextQuestionListener implements View.OnClickListener {

    final RunTestFragment fragment;

    NextQuestionListener(RunTestFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.goToQuestion(fragment.testInfo.index + 1);
    }
}
