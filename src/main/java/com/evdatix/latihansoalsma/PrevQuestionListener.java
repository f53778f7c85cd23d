/*
 * Click handler that asks the test fragment for the question before the current index;
 * goToQuestion ignores negative indexes.
 */
package com.evdatix.latihansoalsma;

import android.view.View;

class PrevQuestionListener implements View.OnClickListener {

    final RunTestFragment fragment;

    PrevQuestionListener(RunTestFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.goToQuestion(fragment.testInfo.index - 1);
    }
}
