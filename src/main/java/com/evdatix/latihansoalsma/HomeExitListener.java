/*
 * Dialog button handler that ends the whole process with exit status 0 when its button is pressed.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class HomeExitListener implements DialogInterface.OnClickListener {

    final HomeActivity activity;

    HomeExitListener(HomeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        System.exit(0);
    }
}
