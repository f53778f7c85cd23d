/*
 * Keeps the name and school fields in step with the leaderboard checkbox: checking it makes both
 * fields enabled and focusable, and unchecking disables both. SettingsFragment.onCreateView sets
 * the same three flags when the screen loads.
 */
package com.evdatix.latihansoalsma;

import android.widget.CompoundButton;

class LeaderboardCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsFragment owner;

    LeaderboardCheckListener(SettingsFragment owner){
        this.owner=owner;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        owner.userNameEdit.setEnabled(isChecked);
        owner.userNameEdit.setFocusable(isChecked);
        owner.userNameEdit.setFocusableInTouchMode(isChecked);
        owner.schoolNameEdit.setEnabled(isChecked);
        owner.schoolNameEdit.setFocusable(isChecked);
        owner.schoolNameEdit.setFocusableInTouchMode(isChecked);
    }
}
