/*
 * Robolectric tests of a running drill, plus static helpers that ScoreScreenTest and
 * ScoringRulesTest reuse. The helpers unlock lesson L01 on a fresh install, start a drill from the
 * drill list as a user does, tap answers, finish page loads and move the clock. The running test
 * is reached through RunTestFragment's CarouselState, whose page and nextPage fields pick which of
 * the three WebView slots holds the current and the next question. Scripts the app sends to a page
 * are captured by the ScriptLog shadow and matched as text against the escaped question data.
 */
package com.evdatix.latihansoalsma;

import static com.evdatix.latihansoalsma.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.evdatix.latihansoalsma.data.CarouselState;
import com.evdatix.latihansoalsma.data.ItemProgressMap;
import com.evdatix.latihansoalsma.data.LessonInfo;
import com.evdatix.latihansoalsma.data.ScoreManager;
import com.evdatix.latihansoalsma.data.StoragePaths;
import com.evdatix.latihansoalsma.data.TextCodec;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunTestTest.ScriptLog.class)
public class RunTestTest {

    /** Keeps every script a WebView was given, not only the last. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * pageLoaded clears this list before each page finish, so it then holds only the scripts
         * that finish produced.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // Recorded before delegating, so the base shadow still tracks the last URL for
            // getLastLoadedUrl.
            urls.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * SLOTS is indexed by a slot number such as CarouselState.page. LEVELS is indexed by level
     * minus one, so level 1 is buttonLevel1.
     */
    static final int[] SLOTS = {R.id.webViewQuestionA, R.id.webViewQuestionB, R.id.webViewQuestionC};
    static final int[] LEVELS = {R.id.buttonLevel1, R.id.buttonLevel2, R.id.buttonLevel3, R.id.buttonLevel4};

    /** A fresh install with lesson L01 downloaded and unlocked (every drill at level 1). */
    static void unlockL01() throws Exception {
        firstStart();
        unlock("L01");
    }

    /** The stored level progress of lesson L01. */
    static ItemProgressMap progressL01() {
        // Each call builds a new ScoreManager and takes the first entry of the result for the
        // single id L01.
        return (ItemProgressMap) new ScoreManager(context()).loadLessons(new ArrayList<>(List.of("L01"))).get(0);
    }

    /** Starts a drill (row 0..3 = B, C, A, T) at a level from the drill list, as a user does. */
    static RunTestActivity startDrill(int row, int level) {
        // The lesson id goes in the extra keyed by the EXTRA_MESSAGE_LESSON_ID string, which the
        // drill list reads.
        SelectDrillActivity drills = open(SelectDrillActivity.class, new Intent(context(), SelectDrillActivity.class)
                .putExtra(context().getString(R.string.EXTRA_MESSAGE_LESSON_ID), "L01"));
        // Idle before reading rows with getChildAt, so the list has laid out its children.
        idle();
        ((ListView) drills.findViewById(android.R.id.list)).getChildAt(row).findViewById(LEVELS[level - 1]).performClick();
        // Clicking a level button brings up a confirmation, and its positive button starts the
        // drill.
        press(DialogInterface.BUTTON_POSITIVE);
        return (RunTestActivity) follow(drills, RunTestActivity.class);
    }

    static RunTestFragment fragment(Activity run) {
        return (RunTestFragment) ((RunTestActivity) run).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static WebView slot(Activity run, int page) {
        return (WebView) run.findViewById(SLOTS[page]);
    }

    /** Taps an answer on the WebView of the given slot, as the page's link does. */
    static void tap(Activity run, int page, int answer) {
        // No page is rendered. The WebView client's URL override is called directly with an
        // "answer:n" URL.
        shadowOf(slot(run, page)).getWebViewClient().shouldOverrideUrlLoading(slot(run, page), "answer:" + answer);
    }

    /** Answers every question, right (the shown key) or wrong, moving on with the next button. */
    static void answerAll(Activity run, boolean right) {
        CarouselState state = fragment(run).testInfo;
        for (int i = 0; i < state.questionCount; i++) {
            // The key is read at state.index each time, because the next button moves the index. A
            // wrong pick is the following option modulo 5; for example, key 4 gives 0.
            int key = state.questions.get(state.index).answerKey;
            tap(run, state.page, right ? key : (key + 1) % 5);
            run.findViewById(R.id.btn_next).performClick();
        }
    }

    /** Lets the page of a slot finish loading and gives the scripts the app then ran on it. */
    static String pageLoaded(Activity run, int page) {
        WebView view = slot(run, page);
        List<String> urls = ((ScriptLog) Shadow.extract(view)).urls;
        urls.clear();
        // onPageFinished is called by hand with the base question page URL. This is what makes the
        // app push the question text into the page.
        shadowOf(view).getWebViewClient().onPageFinished(view, "file://" + StoragePaths.getBaseQaPath(context()));
        return String.join("\n", urls);
    }

    static String js(String text) {
        // The expected text uses the app's own JS escaping, with every style of line break turned
        // into one space, so it can be matched against the scripts.
        return TextCodec.escapeForJs(text).replaceAll("\\r\\n|\\r|\\n", " ");
    }

    /**
     * The app reads the machine's clock (Calendar), which Robolectric's idleFor does not move: the
     * test is made to have started that long ago, then a timer tick runs.
     */
    static void elapse(CarouselState state, long millis) {
        // Moving startTime back by millis acts on the countdown like that much time passing. For
        // example, 10_000 turns a 05:00 display into 04:50 after the tick.
        state.startTime.setTimeInMillis(Calendar.getInstance().getTimeInMillis() - millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pageLoadShowsTheQuestionAndATapSelectsAnAnswer() throws Exception {
        unlockL01();
        RunTestActivity run = startDrill(0, 1);
        CarouselState state = fragment(run).testInfo;
        LessonInfo first = state.questions.get(0);
        // Page load must push the first question and all five answers, with no result or key
        // marking while the test runs.
        String script = pageLoaded(run, state.page);
        assertTrue(script.contains("getElementById('question').innerHTML='" + js(first.question) + "'"));
        for (int i = 0; i < 5; i++) {
            assertTrue(script.contains("getElementById('answer" + i + "').innerHTML='" + js(first.answers.get(i)) + "'"));
        }
        assertFalse(script.contains("aResult") || script.contains("aKey"));
        assertEquals("1/3", text(run, R.id.textViewTestNo));
        // "[_]__" marks the first of three questions as current, with none answered.
        assertEquals("[_]__", text(run, R.id.textViewAnswer));

        int key = first.answerKey;
        tap(run, state.page, key);
        assertEquals(Integer.valueOf(key), first.selectedAnswer);
        // A tap must mark the chosen option as selected in the page of the same slot.
        assertTrue(shadowOf(slot(run, state.page)).getLastLoadedUrl().contains("'aOption" + key + "').className='aOption aSelected'"));
        // Answers 0 to 4 are shown as the letters A to E.
        assertEquals("[" + "ABCDE".charAt(key) + "]__", text(run, R.id.textViewAnswer));

        // A tap on the next page's slot is ignored, and so is answer 5, which is outside 0..4; the
        // first answer stays.
        tap(run, state.nextPage, (key + 1) % 5);
        tap(run, state.page, 5);
        assertEquals(Integer.valueOf(key), first.selectedAnswer);
    }

    @Test
    public void previousAndNextMoveOneQuestionAtATime() throws Exception {
        unlockL01();
        RunTestActivity run = startDrill(0, 1);
        CarouselState state = fragment(run).testInfo;
        assertFalse(run.findViewById(R.id.btn_prev).isEnabled());
        tap(run, state.page, 0);

        run.findViewById(R.id.btn_next).performClick();
        // After next, the first answer shows as A and the second question becomes current.
        assertEquals("2/3 A[_]_", text(run, R.id.textViewTestNo) + " " + text(run, R.id.textViewAnswer));
        assertTrue(run.findViewById(R.id.btn_prev).isEnabled());
        // The shown slot moves from A to B.
        assertEquals(View.VISIBLE, run.findViewById(R.id.layoutQASegB).getVisibility());
        assertEquals(View.INVISIBLE, run.findViewById(R.id.layoutQASegA).getVisibility());
        assertTrue(pageLoaded(run, state.page).contains(js(state.questions.get(1).question)));
        // The next slot already holds question 3 before it is reached.
        assertTrue(pageLoaded(run, state.nextPage).contains(js(state.questions.get(2).question)));

        run.findViewById(R.id.btn_next).performClick();
        // Pressing next again at the last question must not move past 3/3.
        run.findViewById(R.id.btn_next).performClick();
        assertEquals("3/3", text(run, R.id.textViewTestNo));
        assertFalse(run.findViewById(R.id.btn_next).isEnabled());

        run.findViewById(R.id.btn_prev).performClick();
        run.findViewById(R.id.btn_prev).performClick();
        assertEquals("1/3", text(run, R.id.textViewTestNo));
        assertTrue(pageLoaded(run, state.page).contains(js(state.questions.get(0).question)));
        assertFalse(run.findViewById(R.id.btn_prev).isEnabled());
    }

    @Test
    public void countdownRunsAndTimeUpEndsTheTestAtTheLimit() throws Exception {
        unlockL01();
        RunTestActivity run = startDrill(0, 1);
        CarouselState state = fragment(run).testInfo;
        // Level 1 of drill B (row 0) is expected to have a five-minute limit.
        assertEquals("05:00", text(run, R.id.textViewTime));
        elapse(state, 10_000);
        assertEquals("04:50", text(run, R.id.textViewTime));

        // Setting the start 400 s back passes the 300 s limit on the next tick.
        elapse(state, 400_000);
        AlertDialog timeUp = dialog();
        assertEquals(context().getString(R.string.info_time_is_up), message(timeUp));
        assertFalse(shadowOf(timeUp).isCancelable());
        assertEquals("00:00", text(run, R.id.textViewTime));
        // The time-up dialog cannot be dismissed, and the test counts as finished only once it is
        // confirmed.
        assertFalse(state.finished);

        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(state.finished);
        // The recorded duration is held at the limit, 300_000 ms, even though 400 s passed.
        assertEquals(300_000, state.endTime.getTimeInMillis() - state.startTime.getTimeInMillis());
        assertEquals("05:00", text(follow(run, ShowScoreActivity.class), R.id.tvTimeAnswerValue));
    }

    @Test
    public void doneAsksFirstThenEndsTheTestAndOpensTheScoreAfterTheAd() throws Exception {
        unlockL01();
        // The connection is switched on before the drill starts.
        online(true);
        RunTestActivity run = startDrill(0, 1);
        CarouselState state = fragment(run).testInfo;

        run.findViewById(R.id.btn_done).performClick();
        assertEquals(context().getString(R.string.confirm_exit_test), message(dialog()));
        press(DialogInterface.BUTTON_NEGATIVE);
        // Answering no starts nothing and leaves the clock running.
        assertNull(shadowOf(run).getNextStartedActivity());
        assertFalse(state.finished);
        elapse(state, 10_000);
        assertEquals("04:50", text(run, R.id.textViewTime));

        run.findViewById(R.id.btn_done).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(state.finished);
        // Only the 10 s moved by elapse count, in whole seconds.
        assertEquals(10, (state.endTime.getTimeInMillis() - state.startTime.getTimeInMillis()) / 1000);
        follow(run, ShowScoreActivity.class);
    }
}
