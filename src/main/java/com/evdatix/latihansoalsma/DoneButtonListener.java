/*
 * Click handler for the done button of a test screen. A test that is already finished goes
 * straight to finishTest. Otherwise a confirmation dialog asks first: ConfirmExitYesListener
 * finishes the test and ConfirmExitNoListener cancels the dialog.
 */
package com.evdatix.latihansoalsma;

import android.app.AlertDialog;
import android.view.View;

class DoneButtonListener implements View.OnClickListener {

    final RunTestFragment fragment;

    DoneButtonListener(RunTestFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.isFinished) {
            fragment.finishTest();

        } else {
            String notice = String.format(fragment.getString(R.string.confirm_exit_test));

            //Show alert
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            // Because setCancelable(false) is set, the back key cannot dismiss the dialog, so only
            // its two buttons close it.
            builder.setMessage(notice)
                    .setCancelable(false)
                    .setPositiveButton(fragment.getString(R.string.word_yes),
                            new ConfirmExitYesListener(this))
                    .setNegativeButton(fragment.getString(R.string.word_no),
                            new ConfirmExitNoListener(this));

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
