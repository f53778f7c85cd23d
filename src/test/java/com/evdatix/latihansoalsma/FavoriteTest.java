/*
 * Robolectric tests of the favourites list and the score summary. They open a favourite whose
 * lesson is locked, already unlocked, unaffordable or missing on the server, and check the summary
 * page's coins, points and lesson order. Coins start at 200 after firstStart, so buying L01 for 30
 * leaves 170.
 */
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
import android.webkit.WebView;
import android.widget.ListView;

import com.evdatix.latihansoalsma.data.AppSettings;
import com.evdatix.latihansoalsma.data.QuizRepository;
import com.evdatix.latihansoalsma.data.ScoreManager;
import com.evdatix.latihansoalsma.server.ContentServer;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    @Rule
    public TestApp.ServerRule stub = new TestApp.ServerRule();

    private ContentServer server;

    @Test
    public void lockedFavouriteIsUnlockedFromTheServerAndOpensItsDrills() throws Exception {
        firstStart();
        server = stub.start();
        Intent subject = new Intent().putExtra(context().getString(R.string.EXTRA_MESSAGE_SUBJECT_ID), "S01");
        ListView lessons = (ListView) open(SelectLessonActivity.class, subject).findViewById(android.R.id.list);
        idle();
        // The lesson is made a favourite from the lesson list, through its row icon, before the
        // favourites screen is opened.
        lessons.getChildAt(0).findViewById(R.id.imageViewFavorite).performClick();

        ShowFavoriteActivity favourites = open(ShowFavoriteActivity.class, null);
        assertEquals(1, ((ListView) favourites.findViewById(android.R.id.list)).getCount());
        // L01 is still locked, so the click asks to unlock it for 30 coins.
        clickRow(favourites, 0);
        assertEquals(context().getString(R.string.confirm_unlocklesson, 30, context().getString(R.string.word_active)),
                message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);

        // The drills screen learns through the caller extra that it was opened from favourites.
        Activity drill = follow(favourites, SelectDrillActivity.class);
        assertEquals("Bilangan Bulat", text(drill, R.id.textViewLessonName));
        assertEquals(context().getString(R.string.CALLER_FAVORITE),
                drill.getIntent().getStringExtra(context().getString(R.string.EXTRA_MESSAGE_CALLER)));
        ScoreManager scores = new ScoreManager(context());
        // 200 - 30 = 170. The lesson is unlocked, its quiz database exists, and the favourites
        // toolbar already shows the new balance.
        assertEquals(170, scores.getCoins());
        assertTrue(scores.getUnlockedLessons().contains("L01"));
        assertTrue(QuizRepository.databaseExists(context(), "L01"));
        assertEquals("170", text(favourites, R.id.textViewToolbarCoin));
    }

    @Test
    public void unlockedLessonWithItsFileOpensTheDrillsDirectly() throws Exception {
        firstStart();
        unlock("L01");
        new AppSettings(context()).addFavoriteLesson("L01", true);
        ShowFavoriteActivity favourites = open(ShowFavoriteActivity.class, null);
        clickRow(favourites, 0);
        // With the lesson unlocked and its file present, no dialog appears and no coins move. The
        // balance stays at the 170 that unlock left.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        follow(favourites, SelectDrillActivity.class);
        assertEquals(170, new ScoreManager(context()).getCoins());
    }

    @Test
    public void notEnoughCoinsShowsTheShortfallAndSpendsNothing() {
        firstStart();
        new AppSettings(context()).addFavoriteLesson("L02", true);
        ShowFavoriteActivity favourites = open(ShowFavoriteActivity.class, null);
        clickRow(favourites, 0);
        // The argument 800 is L02's shortfall. OK only closes the dialog, starting nothing and
        // spending nothing.
        assertEquals(context().getString(R.string.info_unlocklesson_coinnotenough, 800), message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(favourites).getNextStartedActivity());
        assertEquals(200, new ScoreManager(context()).getCoins());
    }

    @Test
    public void failedDownloadLeavesTheLessonLockedAndTheCoinsUnspent() throws Exception {
        firstStart();
        server = stub.start();
        new AppSettings(context()).addFavoriteLesson("L03", true);
        ShowFavoriteActivity favourites = open(ShowFavoriteActivity.class, null);
        clickRow(favourites, 0);
        // L03 cannot be fetched from the server, so the coins are kept and the lesson stays
        // locked.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(context().getString(R.string.err_download_process_failed)
                + context().getString(R.string.err_lessonfile_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(favourites).getNextStartedActivity());
        ScoreManager scores = new ScoreManager(context());
        assertEquals(200, scores.getCoins());
        assertFalse(scores.getUnlockedLessons().contains("L03"));
    }

    @Test
    public void scoreSummaryShowsCoinsPointsAndTheUnlockedLessons() throws Exception {
        HomeActivity home = firstStart();
        unlock("L01");
        new ScoreManager(context()).addPoints(12, true);
        // The home button must lead to ScoreSummaryActivity. The summary is read from the HTML
        // last loaded into its WebView.
        home.findViewById(R.id.buttonScoreSummary).performClick();
        String html = page(follow(home, ScoreSummaryActivity.class));

        // 170 coins remain after unlocking L01 and 12 points were added. Only unlocked lessons are
        // listed, so the locked one is absent.
        assertTrue(html, html.contains(context().getString(R.string.label_current_coin) + ": 170 "));
        assertTrue(html, html.contains(context().getString(R.string.label_current_point) + ": 12 "));
        assertTrue(html, html.contains("Bilangan Bulat"));
        assertFalse(html, html.contains("Persamaan Kuadrat"));
    }

    @Test
    public void scoreSummaryOrdersLessonsByTheCoinsOfTheirPassedDrills() throws Exception {
        firstStart();
        unlock("L01");
        unlock("L04");
        // Only records with 1 as the second argument show up as coins: 9 for L04 and 5 for L01.
        // The 50 recorded with 0 leaves L01 at 5, so L04 comes first.
        record("L01", 1, 5);
        record("L04", 1, 9);
        record("L01", 0, 50);
        String html = page(open(ScoreSummaryActivity.class, null));

        assertTrue(html, html.indexOf("Permintaan dan Penawaran") < html.indexOf("Bilangan Bulat"));
        String coins = "</b><img src='file:///android_asset/images/img_coin_score.png' width='12px'";
        assertTrue(html, html.contains("<b>9 " + coins));
        assertTrue(html, html.contains("<b>5 " + coins));
    }

    /**
     * Returns the HTML the summary last passed to loadDataWithBaseURL, read through the WebView's
     * shadow.
     */
    private static String page(Activity summary) {
        return shadowOf((WebView) summary.findViewById(R.id.webViewScoreSummary)).getLastLoadDataWithBaseURL().data;
    }

}
