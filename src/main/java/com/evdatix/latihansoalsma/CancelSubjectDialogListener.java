/*
 * Dialog button listener that cancels its dialog. The owning SelectSubjectFragment is kept, but
 * onClick acts only on the dialog passed in.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class CancelSubjectDialogListener implements DialogInterface.OnClickListener {
    final SelectSubjectFragment owner;

    CancelSubjectDialogListener(SelectSubjectFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // cancel() rather than dismiss(), so any cancel listener on the dialog also fires.
        dialog.cancel();
    }
}
