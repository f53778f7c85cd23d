/*
 * Handles the Save button of the settings screen. It captures the form into owner.pendingSettings
 * and then chooses a path: it goes home without saving when nothing changed, asks for confirmation
 * when the storage location changed, and otherwise saves and logs the new profile before going
 * home.
 */
package com.evdatix.latihansoalsma;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.evdatix.latihansoalsma.data.AppSettings;
import com.evdatix.latihansoalsma.data.UserActivityManager;

class SaveSettingsListener implements View.OnClickListener {
    final SettingsFragment owner;

    SaveSettingsListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The captured values are stored on the fragment so that MoveStorageConfirmListener, which
        // reaches them through owner.owner, can read them.
        owner.pendingSettings = owner.collectSettings();
        if (owner.settings.isSameAs(owner.pendingSettings)) {
            Intent intent = new Intent(owner.getActivity(), HomeActivity.class);
            owner.startActivity(intent);
        } else if (owner.pendingSettings.storageMode != owner.settings.storageMode) {
            // Ask if old content should be moved to the new storage.
            String confirmation = owner.getString(R.string.confirm_setting_move_storage,
                    (owner.settings.storageMode == 1) ?owner.getString(R.string.word_Internal) :owner.getString(R.string.word_External),
                    (owner.pendingSettings.storageMode == 1) ?owner.getString(R.string.word_Internal) :owner.getString(R.string.word_External));

            // Example: moving from internal (1) to external (2) fills the message with Internal
            // and then External. Yes copies the content through MoveStorageConfirmListener, and No
            // leaves everything unsaved.
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
            builder.setMessage(confirmation)
                    .setCancelable(false)
                    .setPositiveButton(owner.getString(R.string.word_yes), new MoveStorageConfirmListener(SaveSettingsListener.this))
                    .setNegativeButton(owner.getString(R.string.word_no), new CancelMoveDialogListener(SaveSettingsListener.this));
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // When the storage mode is unchanged but another field differs, the profile is written
            // directly and the change is logged with both the old and the new serialized profiles.
            new AppSettings(owner.getActivity()).setUserProfile(owner.pendingSettings, true);
            UserActivityManager.logActivity(owner.getActivity(), 30, 1, 1, owner.settings.serialize(), owner.pendingSettings.serialize(), "", "");
            Intent intent = new Intent(owner.getActivity(), HomeActivity.class);
            owner.startActivity(intent);
        }

    }
}
