/*
 * Returns to HomeActivity from the settings screen without saving anything.
 * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing HomeActivity in the task.
 */
package com.evdatix.latihansoalsma;

import android.content.Intent;
import android.view.View;

    class HomeNavigationListener implements View.OnClickListener {
        final SettingsFragment owner;

        HomeNavigationListener(SettingsFragment owner) {
            this.owner = owner;
        }


    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.getActivity(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        owner.startActivity(intent);
    }
}
