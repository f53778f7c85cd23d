/*
 * Robolectric tests that drive the subject, lesson and drill screens through TestApp helpers. They
 * check coins, dialogs, toasts, downloaded files and the activities started. Judging by the
 * assertions, firstStart leaves 200 coins. Tests that download start the ContentServer through the
 * stub rule first.
 */
package com.evdatix.latihansoalsma;

import static com.evdatix.latihansoalsma.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatix.latihansoalsma.data.AppSettings;
import com.evdatix.latihansoalsma.data.ItemProgress;
import com.evdatix.latihansoalsma.data.ScoreManager;
import com.evdatix.latihansoalsma.data.StoragePaths;
import com.evdatix.latihansoalsma.server.ContentServer;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The way from the subject list through the lesson list to the drill screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Only tests that call stub.start, directly or through lessonList, have a server running and a
     * value in server.
     */
    @Rule
    public TestApp.ServerRule stub = new TestApp.ServerRule();

    private ContentServer server;

    @Test
    public void buyingAnAffordableSubjectOpensItsLessons() {
        firstStart();
        Activity subjects = open(SelectSubjectActivity.class, extra(R.string.EXTRA_MESSAGE_SUBMAJOR_ID, "SM1"));
        clickRow(subjects, 0);
        // Row 0 asks for 50 coins, so confirming takes the starting 200 down to 150. The new
        // balance is checked both in storage and in the toolbar.
        assertEquals(context().getString(R.string.confirm_unlocksubject, 50), message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(150, new ScoreManager(context()).getCoins());
        assertEquals("150", text(subjects, R.id.textViewToolbarCoin));
        // The row is redrawn as unlocked in place before the lesson screen is followed.
        assertEquals(R.drawable.ic_unlocked, imageOf(row(subjects, 0), R.id.imageViewLock));
        Activity lessons = follow(subjects, SelectLessonActivity.class);
        assertEquals("Bilangan Bulat", text(lessons, R.id.textViewLessonName));
    }

    @Test
    public void aSubjectDearerThanTheCoinsSaysHowManyAreMissing() {
        firstStart();
        Activity subjects = open(SelectSubjectActivity.class, extra(R.string.EXTRA_MESSAGE_SUBMAJOR_ID, "SM1"));
        clickRow(subjects, 1);
        // The argument is the number of coins missing, not the price. Pressing OK spends nothing,
        // leaves 200 coins and starts no activity.
        assertEquals(context().getString(R.string.info_unlocksubject_coinnotenough, 300), message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(200, new ScoreManager(context()).getCoins());
        assertNull(shadowOf(subjects).getNextStartedActivity());
    }

    @Test
    public void unlockingALessonDownloadsItAndOpensTheDrills() throws Exception {
        // lessonList has already bought S01 for 50 coins, so the balance here is 150.
        Activity lessons = lessonList();
        clickRow(lessons, 0);
        // L01 asks 30 coins. After a successful download the balance is 150 - 30 = 120 and the
        // lesson file exists at its storage path.
        assertEquals(context().getString(R.string.confirm_unlocklesson, 30, context().getString(R.string.word_active)),
                message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(context().getString(R.string.info_download_process_success), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(StoragePaths.getStoragePath(context(), "L01")).isFile());
        assertEquals(120, new ScoreManager(context()).getCoins());
        Activity drills = follow(lessons, SelectDrillActivity.class);
        assertEquals("Bilangan Bulat", text(drills, R.id.textViewLessonName));
    }

    @Test
    public void aLessonTheServerLacksShowsTheDownloadErrorAndStaysLocked() throws Exception {
        Activity lessons = lessonList();
        // Row 2 is a lesson the server cannot supply. The toast joins the general download error
        // with the missing-file reason, and the 150 coins are untouched, so nothing is charged
        // when the download fails.
        clickRow(lessons, 2);
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(context().getString(R.string.err_download_process_failed)
                + context().getString(R.string.err_lessonfile_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(150, new ScoreManager(context()).getCoins());
        assertNull(shadowOf(lessons).getNextStartedActivity());
    }

    @Test
    public void anUnlockedLessonWithoutItsFileIsDownloadedBeforeTheDrills() throws Exception {
        lessonList();
        // unlock marks L01 as bought. Deleting its file afterwards leaves an unlocked lesson with
        // nothing on disk.
        unlock("L01");
        new File(StoragePaths.getStoragePath(context(), "L01")).delete();
        // The list is opened again so that it reads the changed state.
        Activity lessons = open(SelectLessonActivity.class, extra(R.string.EXTRA_MESSAGE_SUBJECT_ID, "S01"));
        clickRow(lessons, 0);
        // This dialog offers the download without any price, and confirming it brings the file
        // back before the drills open.
        assertEquals(context().getString(R.string.confirm_unlocklesson_filenotexists, context().getString(R.string.word_active)),
                message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(new File(StoragePaths.getStoragePath(context(), "L01")).isFile());
        follow(lessons, SelectDrillActivity.class);
    }

    @Test
    public void aNewerLessonVersionInTheContentOffersTheUpdate() throws Exception {
        lessonList();
        unlock("L01");
        // The lesson's version in the content database is overwritten directly, so the installed
        // lesson is now behind the content.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(StoragePaths.getDbPath(context()), null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues values = new ContentValues();
        values.put("lessonver", "010100");
        db.update("lesson", values, "lessonid=?", new String[] {"L01"});
        db.close();

        Activity lessons = open(SelectLessonActivity.class, extra(R.string.EXTRA_MESSAGE_SUBJECT_ID, "S01"));
        clickRow(lessons, 0);
        assertEquals(context().getString(R.string.confirm_unlocklesson_updateavailable, context().getString(R.string.word_active)),
                message(dialog()));
        // Declining the update still opens the drills with the file already there.
        press(DialogInterface.BUTTON_NEGATIVE);
        follow(lessons, SelectDrillActivity.class);
    }

    @Test
    public void lessonRowsShowDashForUnplayedDrillsAndTheLevelPassed() throws Exception {
        lessonList();
        unlock("L01");
        // Only drill B has progress: level 2 passed and level 3 open. Its column shows the passed
        // level, while drill C, never played, shows a dash.
        ItemProgress drillB = new ItemProgress();
        drillB.drillType = "B";
        drillB.passedLevel = 2;
        drillB.unlockedLevel = 3;
        drillB.flags = 0;
        new ScoreManager(context()).saveLevels("L01", new ItemProgress[] {drillB}, true);

        Activity lessons = open(SelectLessonActivity.class, extra(R.string.EXTRA_MESSAGE_SUBJECT_ID, "S01"));
        assertEquals("2", text(lessons, R.id.textViewLevelDrillB));
        assertEquals("-", text(lessons, R.id.textViewLevelDrillC));
        assertEquals("[Matematika IPA]", text(lessons, R.id.textViewPath));
    }

    @Test
    public void drillScreenDrawsLevelsFromProgressAndStartsAnOpenLevel() throws Exception {
        firstStart();
        unlock("L01");
        Activity drills = open(SelectDrillActivity.class, extra(R.string.EXTRA_MESSAGE_LESSON_ID, "L01"));
        assertEquals("[Matematika IPA]", text(drills, R.id.textViewPath));
        assertEquals("Operasi hitung bilangan bulat", text(drills, R.id.textViewLessonDescription));
        TextView level1 = (TextView) row(drills, 0).findViewById(R.id.buttonLevel1);
        TextView level2 = (TextView) row(drills, 0).findViewById(R.id.buttonLevel2);
        // Level 1 of drill B is open and level 2 is locked. Icons are compared by resource id on
        // the top compound drawable, index 1 of left, top, right, bottom.
        assertEquals(R.drawable.ic_level_1_unlocked, shadowOf(level1.getCompoundDrawables()[1]).getCreatedFromResId());
        assertEquals(R.drawable.ic_level_2_locked, shadowOf(level2.getCompoundDrawables()[1]).getCreatedFromResId());

        // Tapping a locked level only toasts its prerequisite, level 1 of the same drill.
        level2.performClick();
        assertEquals(context().getString(R.string.info_prereq_drill_b_levelN, context().getString(R.string.DRILL_NAME_BENAR), 1),
                ShadowToast.getTextOfLatestToast());

        // An open level shows a summary dialog titled with the drill and level and listing 3
        // questions. Confirming starts RunTestActivity with the level rule as an extra.
        level1.performClick();
        assertEquals(context().getString(R.string.label_drilltorunsum_title, context().getString(R.string.DRILL_NAME_BENAR), 1),
                shadowOf(dialog()).getTitle());
        assertTrue(message(dialog()).contains(context().getString(R.string.label_drilltorunsum_numofquestions, 3)));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent run = shadowOf(drills).getNextStartedActivity();
        assertEquals(RunTestActivity.class.getName(), run.getComponent().getClassName());
        assertTrue(run.hasExtra(context().getString(R.string.EXTRA_MESSAGE_DRILL_LEVEL_RULE)));
    }

    @Test
    public void theFavouriteIconTogglesTheLessonInFavourites() throws Exception {
        firstStart();
        unlock("L01");
        Activity drills = open(SelectDrillActivity.class, extra(R.string.EXTRA_MESSAGE_LESSON_ID, "L01"));
        // The first tap adds L01 to the stored favourites and swaps the icon; the second tap
        // removes it again.
        drills.findViewById(R.id.imageViewFavorite).performClick();
        assertTrue(new AppSettings(context()).getFavoriteLessons().contains("L01"));
        assertEquals(R.drawable.ic_favorite_lite, imageOf(drills.findViewById(android.R.id.content), R.id.imageViewFavorite));
        drills.findViewById(R.id.imageViewFavorite).performClick();
        assertFalse(new AppSettings(context()).getFavoriteLessons().contains("L01"));
    }

    /** The lesson list of Matematika, bought, with the server stand-in serving its files. */
    private Activity lessonList() throws Exception {
        // Order matters here. The app is started first, then the server, then S01 is bought (200 -
        // 50 = 150 coins left) before its lesson list is opened.
        firstStart();
        server = stub.start();
        new ScoreManager(context()).buyLesson("S01", true);
        return open(SelectLessonActivity.class, extra(R.string.EXTRA_MESSAGE_SUBJECT_ID, "S01"));
    }

    /**
     * Builds an intent whose extra key is the string resource's text, the same key the screens
     * read with getStringExtra.
     */
    private static Intent extra(int key, String value) {
        return new Intent().putExtra(context().getString(key), value);
    }

    /**
     * idle runs first so the list has laid out its rows. getChildAt counts visible rows, which
     * matches the position only while the list is not scrolled.
     */
    private static View row(Activity activity, int position) {
        idle();
        return ((ListView) activity.findViewById(android.R.id.list)).getChildAt(position);
    }

    /**
     * Returns the resource id the view's drawable was created from, read through the Robolectric
     * shadow.
     */
    private static int imageOf(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
