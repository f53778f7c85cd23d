package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener {
    final SelectSubjectFragment owner;

    CancelDialogListener2(SelectSubjectFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // cancel() rather than dismiss(), so any cancel listener on the dialog also fires.
        dialog.cancel();
    }
}
