/*
 * Home screen dialog button handler that does nothing but cancel the dialog it belongs to.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class HomeDismissListener implements DialogInterface.OnClickListener {

    final HomeActivity activity;

    HomeDismissListener(HomeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
