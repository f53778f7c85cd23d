/*
 * Robolectric tests of the score screen after a drill of lesson L01, built on RunTestTest's
 * helpers. finish plays a drill to the end and builds ShowScoreActivity from the intent that the
 * run started, so each test holds a live controller it can recreate. Checks go through the views,
 * the WebView's loaded data and scripts, the tr table of fsys001.dat, and ScoreManager's coin,
 * point and level stores. Together they cover what a pass records, review, paid unlocks of the key
 * and solutions, retest, and the way back to the drill list.
 */
package com.evdatix.latihansoalsma;

import static com.evdatix.latihansoalsma.RunTestTest.*;
import static com.evdatix.latihansoalsma.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.evdatix.latihansoalsma.data.ItemProgress;
import com.evdatix.latihansoalsma.data.ItemProgressMap;
import com.evdatix.latihansoalsma.data.ScoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunTestTest.ScriptLog.class)
public class ScoreScreenTest {

    /** Runs a drill, answers it all right or all wrong, ends it with done and yes: the score screen. */
    private static ActivityController<ShowScoreActivity> finish(int row, int level, boolean right) {
        RunTestActivity run = startDrill(row, level);
        answerAll(run, right);
        run.findViewById(R.id.btn_done).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The score screen is not started for real. It is built from the started intent, so the
        // test holds its controller and can recreate it.
        Intent intent = shadowOf(run).getNextStartedActivity();
        assertEquals(ShowScoreActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShowScoreActivity.class, intent).setup();
    }

    private static int coins() {
        return new ScoreManager(context()).getCoins();
    }

    private static String tries() {
        // One tr row is expected per recorded attempt.
        return query("fsys001.dat", "select count(*) from tr");
    }

    private static String string(int id, Object... args) {
        // The args fill the string's placeholders, as in the messages shown when coins are short.
        return context().getString(id, args);
    }

    @Test
    public void passedAttemptIsRecordedOnceWithItsRewards() throws Exception {
        unlockL01();
        ActivityController<ShowScoreActivity> controller = finish(0, 1, true);
        Activity score = controller.get();
        assertEquals(string(R.string.title_state_test_passed), text(score, R.id.textViewResult));
        // The coin summary, point summary and toolbar coin total are joined with spaces to give
        // one string.
        assertEquals("+ 3 + 2 173", text(score, R.id.textViewCoinSummary) + " "
                + text(score, R.id.textViewPointSummary) + " " + text(score, R.id.textViewToolbarCoin));
        // 3 right answers against a target of 1.
        assertEquals("3 1", text(score, R.id.tvSoalCorrectValue) + " " + text(score, R.id.tvSoalTargetValue));
        // The table's colours hold '#', which a data URL would read as the start of a fragment.
        String table = shadowOf((WebView) score.findViewById(R.id.webViewSolution)).getLastLoadDataWithBaseURL().data;
        // A table that ends with its closing tags shows the data was not cut short.
        assertTrue(table.contains("<td>3</td>") && table.endsWith("</table></center></body></html>"));
        // One tr row holds the whole attempt in column order: lesson, drill, level, counts, pass
        // flag, coin, point, then dlup and lcomp.
        assertEquals("L01 B 1 3 1 3 3 1 3 2 1 0", query("fsys001.dat", "select lessonid||' '||dtype||' '||tlevel||' '||"
                + "qcount||' '||targetcorrect||' '||acount||' '||acorrectcount||' '||passed||' '||coin||' '||point||' '||"
                + "dlup||' '||lcomp from tr"));
        // For this all-right run, no answer detail may contain ":0".
        assertFalse(query("fsys001.dat", "select adetail from tr").contains(":0"));
        ItemProgressMap progress = progressL01();
        ItemProgress b = progress.items.get("B");
        // Passing B level 1 stores passed 1, unlocked 2 and flags 2 for B. C's unlocked level
        // stays 1.
        assertEquals("1/2/2 1", b.passedLevel + "/" + b.unlockedLevel + "/" + b.flags + " " + progress.getUnlockedLevel("C"));

        // Recreating the screen must not record the attempt or pay its rewards a second time.
        controller.recreate();
        assertEquals("1", tries());
        assertEquals(173, coins());
        assertEquals(2, new ScoreManager(context()).getPoints());
    }

    @Test
    public void reviewShowsEachAnswerMarkedAndGoesBackWithoutRecordingAgain() throws Exception {
        unlockL01();
        // An all-wrong run fails and pays no coins. The coin count is kept to compare after the
        // review.
        ShowScoreActivity score = finish(0, 1, false).get();
        assertEquals(string(R.string.title_state_test_failed), text(score, R.id.textViewResult));
        assertEquals("0", text(score, R.id.textViewCoinSummary));
        int before = coins();

        score.findViewById(R.id.btn_view_q).performClick();
        RunTestActivity review = (RunTestActivity) follow(score, RunTestActivity.class);
        RunTestFragment fragment = fragment(review);
        // Review opens the run already finished, at question 1, with the clock at 00:00.
        assertTrue(fragment.isFinished);
        assertEquals("1/3 00:00", text(review, R.id.textViewTestNo) + " " + text(review, R.id.textViewTime));
        String script = pageLoaded(review, fragment.testInfo.page);
        assertTrue(script.contains("innerHTML='(" + string(R.string.word_Wrong) + ")'"));
        // Each answer is marked wrong, but without a paid key the right answer is not shown.
        assertFalse(script.contains("aKey"));
        Integer chosen = fragment.testInfo.questions.get(0).selectedAnswer;
        // Taps during review must not change the stored answer.
        tap(review, fragment.testInfo.page, fragment.testInfo.questions.get(0).answerKey);
        assertEquals(chosen, fragment.testInfo.questions.get(0).selectedAnswer);

        review.findViewById(R.id.btn_done).performClick();
        follow(review, ShowScoreActivity.class);
        // Leaving review and returning to the score screen must not add a tr row or change the
        // coins.
        assertEquals("1", tries());
        assertEquals(before, coins());
    }

    @Test
    public void answerKeyAndSolutionsNeedAConnectionAndTheirCoinsPaidOnce() throws Exception {
        unlockL01();
        ItemProgressMap progress = progressL01().put("B", 1, 2, 0);
        // B is set to passed 1 and unlocked 2 and then saved, so level 2 can be started from the
        // list.
        new ScoreManager(context()).saveLevels("L01", progress.items.values().toArray(new ItemProgress[0]), true);
        ShowScoreActivity score = finish(0, 2, true).get();
        // At level 2 the key costs 1 coin and the solution 2.
        assertEquals("-1 -2", text(score, R.id.tvViewQaUnlockCoinValue) + " "
                + text(score, R.id.tvViewQaSolutionUnlockCoinValue));
        View key = score.findViewById(R.id.btn_view_qa);
        View solution = score.findViewById(R.id.btn_view_qa_solution);
        // While offline, each button only shows the must-connect message.
        for (View button : new View[] {key, solution}) {
            button.performClick();
            assertEquals(string(R.string.info_testresult_showkey_must_connected), message(dialog()));
            press(DialogInterface.BUTTON_POSITIVE);
        }
        online(true);
        new ScoreManager(context()).setCoins(1, true);
        solution.performClick();
        // With too few coins the unlock is refused, and the message carries the shortfall. The
        // solution costs 2 with 1 held, and the key costs 1 with 0 held, so both messages show 1.
        assertEquals(string(R.string.info_unlocksolution_coinnotenough, 1), message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        new ScoreManager(context()).setCoins(0, true);
        key.performClick();
        assertEquals(string(R.string.info_unlockanswer_coinnotenough, 1), message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(score).getNextStartedActivity());

        new ScoreManager(context()).setCoins(5, true);
        // With 5 coins the key takes 1, leaving 4. Review then marks the right row as the key but
        // shows no solution.
        key.performClick();
        assertEquals(4, coins());
        RunTestActivity review = (RunTestActivity) follow(score, RunTestActivity.class);
        int page = fragment(review).testInfo.page;
        String script = pageLoaded(review, page);
        int shown = fragment(review).testInfo.questions.get(0).answerKey;
        assertTrue(script.contains("'aRow" + shown + "').className='aRow aKey'"));
        assertTrue(script.contains("innerHTML='(" + string(R.string.word_Correct) + ")'"));
        assertFalse(script.contains("'solution'"));
        new ScoreManager(context()).setCoins(0, true);
        // A key already paid for opens again with 0 coins. The coins are then set to 4 for the
        // solution.
        key.performClick();
        follow(score, RunTestActivity.class);
        new ScoreManager(context()).setCoins(4, true);

        solution.performClick();
        // The solution takes 2 of the 4 coins and loads the solution page, whose script fills in
        // the solution text and also marks the key.
        assertEquals(2, coins());
        review = (RunTestActivity) follow(score, RunTestActivity.class);
        assertTrue(shadowOf(slot(review, page)).getLastLoadedUrl().endsWith("baseqasolution.html"));
        script = pageLoaded(review, page);
        assertTrue(script.contains("getElementById('solution').innerHTML='"
                + js(fragment(review).testInfo.questions.get(0).solution) + "'"));
        assertTrue(script.contains("aKey"));

        // Each unlock is paid only once, so opening both again leaves 2 coins.
        key.performClick();
        solution.performClick();
        assertEquals(2, coins());
    }

    @Test
    public void retestAsksFirstThenStartsANewTestOfTheSameLevel() throws Exception {
        unlockL01();
        // Row 1 is drill C.
        ShowScoreActivity score = finish(1, 1, true).get();
        score.findViewById(R.id.btn_retest).performClick();
        assertEquals(string(R.string.confirm_testresult_retest), message(dialog()));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(score).getNextStartedActivity());

        score.findViewById(R.id.btn_retest).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The retest is a new, unfinished run of drill C at level 1 with no answers chosen.
        RunTestFragment retest = fragment(follow(score, RunTestActivity.class));
        assertFalse(retest.isFinished);
        assertEquals("C 1", retest.testInfo.drillType + " " + retest.testInfo.level);
        assertNull(retest.testInfo.questions.get(0).selectedAnswer);
    }

    @Test
    public void doneGoesBackToTheDrillsWithTheNextLevelOpen() throws Exception {
        unlockL01();
        ShowScoreActivity score = finish(0, 1, true).get();
        // Done returns to the drill list of L01. After passing B at level 1, B's level 2 is open
        // and C's level 2 is still locked.
        score.findViewById(R.id.btn_done).performClick();
        Activity drills = follow(score, SelectDrillActivity.class);
        assertEquals("L01", drills.getIntent().getStringExtra(string(R.string.EXTRA_MESSAGE_LESSON_ID)));
        idle();
        ListView list = (ListView) drills.findViewById(android.R.id.list);
        assertEquals(false, list.getChildAt(0).findViewById(R.id.buttonLevel2).getTag(R.string.TAG_LOCKED));
        assertEquals(true, list.getChildAt(1).findViewById(R.id.buttonLevel2).getTag(R.string.TAG_LOCKED));
    }
}
