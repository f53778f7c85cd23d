package com.evdatix.latihansoalsma;

import static com.evdatix.latihansoalsma.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.evdatix.latihansoalsma.data.AppSettings;
import com.evdatix.latihansoalsma.data.ContentRepository;
import com.evdatix.latihansoalsma.data.StoragePaths;
import com.evdatix.latihansoalsma.data.UserProfile;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void savedProfileIsStoredAndShownWhenSettingsOpenAgain() {
        HomeActivity home = firstStart();
        home.findViewById(R.id.buttonSettings).performClick();
        Activity settings = follow(home, SettingsActivity.class);
        assertFalse(settings.findViewById(R.id.editTextUserName).isEnabled());
        tick(settings, R.id.checkBoxRegLeaderboard);
        assertTrue(settings.findViewById(R.id.editTextUserName).isEnabled());
        type(settings, R.id.editTextUserName, "Budi");
        type(settings, R.id.editTextSchoolName, "SMA 1 Bandung");
        tick(settings, R.id.checkBoxNextQuestion);
        settings.findViewById(R.id.buttonSave).performClick();
        follow(settings, HomeActivity.class);

        Activity again = open(SettingsActivity.class, null);
        assertTrue(ticked(again, R.id.checkBoxRegLeaderboard));
        assertEquals("Budi", text(again, R.id.editTextUserName));
        assertEquals("SMA 1 Bandung", text(again, R.id.editTextSchoolName));
        assertTrue(ticked(again, R.id.checkBoxNextQuestion));
        assertTrue(ticked(again, R.id.radioAppStorageInternal));
    }

    @Test
    public void unchangedSaveWritesNothingAndAChangedNameAloneIsSaved() {
        firstStart();
        profile("Budi", "SMA 1");
        Activity settings = open(SettingsActivity.class, null);
        settings.findViewById(R.id.buttonSave).performClick();
        follow(settings, HomeActivity.class);
        assertEquals("0", query("fsys001.dat", "select count(*) from ua where actype=30"));

        type(settings, R.id.editTextUserName, "Budi Santoso");
        settings.findViewById(R.id.buttonSave).performClick();
        follow(settings, HomeActivity.class);
        UserProfile stored = new AppSettings(context()).getUserProfile();
        assertEquals("Budi Santoso", stored.username);
        assertEquals("SMA 1", stored.schoolName);
        assertEquals("1|1|Budi|SMA 1|0", query("fsys001.dat", "select acmsg1 from ua where actype=30"));
    }

    @Test
    public void storageChangeAsksAndYesMovesTheContent() {
        firstStart();
        String internal = StoragePaths.getInternalDir(context());
        Activity settings = open(SettingsActivity.class, null);
        tick(settings, R.id.radioAppStorageExternal);
        settings.findViewById(R.id.buttonSave).performClick();
        assertEquals(context().getString(R.string.confirm_setting_move_storage,
                context().getString(R.string.word_Internal), context().getString(R.string.word_External)),
                message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);

        follow(settings, HomeActivity.class);
        assertEquals(Integer.valueOf(2), new AppSettings(context()).getAppStorage());
        String external = StoragePaths.getExternalDir(context());
        assertEquals(external, StoragePaths.getStorageRoot(context()));
        assertTrue(new File(external, "app001.dat").isFile());
        assertTrue(new File(external, "fsys001.dat").isFile());
        assertEquals(0, new File(internal).list().length);
        assertEquals(3, new ContentRepository(context()).getLessonsBySubjectId("S01").size());
    }

    @Test
    public void declinedMoveAndCancelSaveNothing() {
        firstStart();
        Activity settings = open(SettingsActivity.class, null);
        tick(settings, R.id.radioAppStorageExternal);
        tick(settings, R.id.checkBoxNextQuestion);
        settings.findViewById(R.id.buttonSave).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(settings).getNextStartedActivity());

        settings.findViewById(R.id.buttonCancel).performClick();
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        AppSettings stored = new AppSettings(context());
        assertEquals(Integer.valueOf(1), stored.getAppStorage());
        assertFalse(stored.isNextQuestion());
        assertTrue(new File(StoragePaths.getInternalDir(context()), "app001.dat").isFile());
    }

    private static void profile(String name, String school) {
        UserProfile profile = new AppSettings(context()).getUserProfile();
        profile.leaderboardRegistered = true;
        profile.username = name;
        profile.schoolName = school;
        new AppSettings(context()).setUserProfile(profile, true);
    }

    private static void tick(Activity activity, int id) {
        ((CompoundButton) activity.findViewById(id)).setChecked(true);
    }

    private static boolean ticked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
