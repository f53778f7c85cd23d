/*
 * Shows and edits the user's settings: the storage location, leaderboard registration with a name
 * and school, and a next-question option. onCreateView loads the stored profile, or the one kept
 * in the instance state, fills the form and wires up the listeners. collectSettings reads the form
 * back into a new UserProfile. SaveSettingsListener and MoveStorageConfirmListener compare
 * settings with pendingSettings to decide what to save, and the name and school fields can be
 * edited only while the leaderboard box is checked.
 */
package com.evdatix.latihansoalsma;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evdatix.latihansoalsma.data.AdManager;
import com.evdatix.latihansoalsma.data.AppSettings;
import com.evdatix.latihansoalsma.data.UserActivityManager;
import com.evdatix.latihansoalsma.data.UserProfile;

public class SettingsFragment extends Fragment {

    /**
     * The profile as it was when the screen opened; it is compared against pendingSettings on save
     * and written to the instance state.
     */
    UserProfile settings;
    /**
     * The form values captured by SaveSettingsListener when Save is tapped; this stays null until
     * then.
     */
    UserProfile pendingSettings;
    RadioButton internalStorageRadio;
    RadioButton externalStorageRadio;
    CheckBox leaderboardCheckBox;
    EditText userNameEdit;
    EditText schoolNameEdit;
    CheckBox nextQuestionCheckBox;
    Button cancelButton;
    Button saveButton;
    AdManager adHelper;

    /**
     * Builds a fresh profile from the current form state. Storage is set to 1 when the internal
     * radio is checked and to 2 otherwise, including when neither radio is checked.
     */
    final UserProfile collectSettings() {
        UserProfile u = new UserProfile();
        // 1 = internal storage, 2 = external storage
        if (internalStorageRadio.isChecked()) {
            u.storageMode = 1;
        } else {
            u.storageMode = 2;
        }
        u.leaderboardRegistered = leaderboardCheckBox.isChecked();
        u.username = userNameEdit.getText().toString();
        u.schoolName = schoolNameEdit.getText().toString();
        u.nextQuestion = nextQuestionCheckBox.isChecked();
        return u;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        new UserActivityManager(this.getActivity()).checkSession();

        // After recreation the saved copy is used, so the baseline for comparison stays the
        // profile loaded when the screen first opened.
        if (savedInstanceState != null) {
            settings = (UserProfile) savedInstanceState.getSerializable("STATE_settingsInfo");
        } else {
            AppSettings settingsConfig = new AppSettings(getActivity());
            settings = settingsConfig.getUserProfile();
        }

        LeaderboardCheckListener leaderboardListener = new LeaderboardCheckListener(this);
        SaveSettingsListener saveListener = new SaveSettingsListener(this);

        HomeNavigationListener cancelListener = new HomeNavigationListener(this);

        internalStorageRadio = (RadioButton)v.findViewById(R.id.radioAppStorageInternal);
        externalStorageRadio = (RadioButton)v.findViewById(R.id.radioAppStorageExternal);
        leaderboardCheckBox = (CheckBox)v.findViewById(R.id.checkBoxRegLeaderboard);
        // The listener is attached before setChecked below, so restoring a true value also runs
        // it; the explicit calls that follow set the same flags in either case.
        leaderboardCheckBox.setOnCheckedChangeListener(leaderboardListener);

        userNameEdit = (EditText)v.findViewById(R.id.editTextUserName);
        schoolNameEdit = (EditText)v.findViewById(R.id.editTextSchoolName);
        nextQuestionCheckBox = (CheckBox)v.findViewById(R.id.checkBoxNextQuestion);
        cancelButton = (Button)v.findViewById(R.id.buttonCancel);
        saveButton = (Button)v.findViewById(R.id.buttonSave);

        // Any storageMode other than 1 checks the external radio.
        if (settings.storageMode == 1) {
             internalStorageRadio.setChecked(true);
        } else {
             externalStorageRadio.setChecked(true);
        }
        leaderboardCheckBox.setChecked(settings.leaderboardRegistered);
        userNameEdit.setText(settings.username);
        userNameEdit.setEnabled(settings.leaderboardRegistered);
        userNameEdit.setFocusable(settings.leaderboardRegistered);
        userNameEdit.setFocusableInTouchMode(settings.leaderboardRegistered);

        schoolNameEdit.setText(settings.schoolName);
        schoolNameEdit.setEnabled(settings.leaderboardRegistered);
        schoolNameEdit.setFocusable(settings.leaderboardRegistered);
        schoolNameEdit.setFocusableInTouchMode(settings.leaderboardRegistered);

        nextQuestionCheckBox.setChecked(settings.nextQuestion);

        cancelButton.setOnClickListener(cancelListener);
        saveButton.setOnClickListener(saveListener);

        // adHelper is created only here; the lifecycle overrides below call it and depend on
        // onCreateView having run.
        adHelper = new AdManager(getActivity());

        return v;

    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // Only settings is saved here; pendingSettings is rebuilt from the form on the next tap of
        // Save.
        savedState.putSerializable("STATE_settingsInfo", settings);
        super.onSaveInstanceState(savedState);
    }

    @Override
    public void onResume() {
        super.onResume();

        adHelper.resumeBanner();
    }

    @Override
    public void onPause() {
        adHelper.pauseBanner();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        adHelper.destroyBanner();

        super.onDestroy();
    }

}
