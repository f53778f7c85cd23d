/*
 * Robolectric tests of the home screen. Each test starts from firstStart, then checks the
 * resulting state through AppSettings, StoragePaths, a query on fsys001.dat and the views. The
 * tests cover the setup done on a first start, which screen each home button opens, the submajor
 * list leading to its subjects, and the back-button prompt before the app exits.
 */
package com.evdatix.latihansoalsma;

import static com.evdatix.latihansoalsma.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.DialogInterface;
import android.widget.Button;

import com.evdatix.latihansoalsma.data.AppSettings;
import com.evdatix.latihansoalsma.data.StoragePaths;

import java.io.File;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void firstStartSetsUpStorageAndShowsTheHomeScreen() {
        HomeActivity home = firstStart();
        AppSettings settings = new AppSettings(home);
        // A first start must clear the first-run flag and store storage choice 1. Both the
        // database and the base question page must then exist as files.
        assertFalse(settings.isFirstRun());
        assertEquals(Integer.valueOf(1), settings.getAppStorage());
        assertTrue(new File(StoragePaths.getDbPath(home)).isFile());
        assertTrue(new File(StoragePaths.getBaseQaPath(home)).isFile());
        // The first start must leave exactly one ua row with that actype and the 'InitData'
        // message.
        assertEquals("1", query("fsys001.dat", "select count(*) from ua where actype=20 and acmsg1='InitData'"));
        assertEquals(getString(R.string.button_home_submajor), ((Button) home.findViewById(R.id.buttonSubmajor)).getText());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        HomeActivity home = firstStart();
        // Each button is clicked and followed in turn, so every click is paired with the screen it
        // should open.
        home.findViewById(R.id.buttonSubmajor).performClick();
        follow(home, SelectSubmajorActivity.class);
        home.findViewById(R.id.buttonFavorite).performClick();
        follow(home, ShowFavoriteActivity.class);
        home.findViewById(R.id.buttonScoreSummary).performClick();
        follow(home, ScoreSummaryActivity.class);
        home.findViewById(R.id.buttonSettings).performClick();
        follow(home, SettingsActivity.class);
    }

    @Test
    public void submajorListOpensTheSubjectsOfTheChosenSubmajor() {
        firstStart();
        SelectSubmajorActivity submajors = open(SelectSubmajorActivity.class, null);
        // Row 1 of the submajor list is expected to lead to a subject list whose name view reads
        // Ekonomi.
        clickRow(submajors, 1);
        SelectSubjectActivity subjects = (SelectSubjectActivity) follow(submajors, SelectSubjectActivity.class);
        assertEquals("Ekonomi", text(subjects, R.id.textViewSubjectName));
    }

    @Test
    public void backOnHomeAsksBeforeLeaving() {
        HomeActivity home = firstStart();
        // The first back press only asks. The negative button must close the dialog and leave home
        // running.
        home.onBackPressed();
        assertEquals(getString(R.string.confirm_exit_app), message(dialog()));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertFalse(home.isFinishing());

        // A second back press opens the prompt again. This time it is answered yes, which is
        // expected to end the process through System.exit.
        home.onBackPressed();
        SecurityManager before = System.getSecurityManager();
        // A temporary security manager turns System.exit into a SecurityException that carries the
        // status. The test JVM keeps running, and the status can be checked as "exit 0".
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so the rest of the test and the restore in
            // finally are not refused.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            press(DialogInterface.BUTTON_POSITIVE);
            // Reached only if pressing yes returned without calling exit.
            fail("yes did not end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored even when the test fails, so later tests run under the previous manager.
            System.setSecurityManager(before);
        }
    }

    private static String getString(int id) {
        return context().getString(id);
    }
}
