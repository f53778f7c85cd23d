/*
 * Runs when the user confirms moving app content to the other storage. It copies the whole
 * directory from the current location to the new one, saves the pending profile, clears the old
 * directory, logs the change and opens HomeActivity. A failed copy stops before anything is saved
 * or deleted; any other exception cancels the dialog and logs a general failure. Settings are
 * reached through owner.owner, the SettingsFragment behind the save listener.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.evdatix.latihansoalsma.data.AppSettings;
import com.evdatix.latihansoalsma.data.FileUtils;
import com.evdatix.latihansoalsma.data.StoragePaths;
import com.evdatix.latihansoalsma.data.UserActivityManager;

import java.io.IOException;

class MoveStorageConfirmListener implements DialogInterface.OnClickListener {
    final SaveSettingsListener owner;

    MoveStorageConfirmListener(SaveSettingsListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, int id) {
        try {
            Intent intent;
            String srcAppStoragePath, destAppStoragePath;
            // Mode 1 means internal, so a current mode of 1 copies internal to external, and any
            // other value copies external to internal.
            if (owner.owner.settings.storageMode == 1) {
                srcAppStoragePath = StoragePaths.getInternalDir(owner.owner.getActivity());
                destAppStoragePath = StoragePaths.getExternalDir(owner.owner.getActivity());
            } else {
                srcAppStoragePath = StoragePaths.getExternalDir(owner.owner.getActivity());
                destAppStoragePath = StoragePaths.getInternalDir(owner.owner.getActivity());
            }

            try {
                FileUtils.copyPath(srcAppStoragePath, destAppStoragePath);
            } catch (IOException exc) {
                String optionName = (owner.owner.settings.storageMode == 1)
                        ? owner.owner.getString(R.string.word_Internal)
                        : owner.owner.getString(R.string.word_External);
                String errMsg = owner.owner.getString(R.string.err_move_storage_failed, optionName);
                Toast.makeText(owner.owner.getActivity(), errMsg, Toast.LENGTH_LONG).show();

                UserActivityManager.logActivity(owner.owner.getActivity(), 30, 3, 2, owner.owner.settings.serialize(), owner.owner.pendingSettings.serialize(), "copyDirectory()", "");
                return;
            }

            // The new profile is saved before the source is cleared, so if clearing throws, the
            // outer catch reports a failure even though the new storage mode is already stored.
            AppSettings settingsConfig = new AppSettings(owner.owner.getActivity());
            settingsConfig.setUserProfile(owner.owner.pendingSettings, true);

            // Remove the old content once it has been copied
            FileUtils.clearDirectory(srcAppStoragePath);

            UserActivityManager.logActivity(owner.owner.getActivity(), 30, 1, 1, owner.owner.settings.serialize(), owner.owner.pendingSettings.serialize(), "", "");
            intent = new Intent(owner.owner.getActivity(), HomeActivity.class);
            owner.owner.startActivity(intent);


        } catch( Exception ex ) {
            // Any exception outside the copy step lands here, including one thrown while saving
            // the profile or clearing the old directory.
            dialog.cancel();

            String errMsg = owner.owner.getString(R.string.err_move_storage_failed_nosuggestion);
            Toast.makeText(owner.owner.getActivity(), errMsg, Toast.LENGTH_LONG).show();

            UserActivityManager.logActivity(owner.owner.getActivity(), 30, 3, 2, owner.owner.settings.serialize(), owner.owner.pendingSettings.serialize(), "general", "");
        }
    }
}
