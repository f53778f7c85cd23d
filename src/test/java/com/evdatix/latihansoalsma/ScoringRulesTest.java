/*
 * Tests of ScoreManager's scoring and level rules on a fresh install with L01 unlocked. Each test
 * builds a finished CarouselState from QuizRepository for a given drill and level, with a chosen
 * number of right answers and elapsed time, and passes it to evaluateTest or recordAttempt. The
 * progress map is loaded once in setUp and changed with put to set passed and unlocked levels
 * before scoring. levels reads the stored progress again, to see what recordAttempt saved.
 */
package com.evdatix.latihansoalsma;

import static com.evdatix.latihansoalsma.TestApp.context;
import static org.junit.Assert.*;

import com.evdatix.latihansoalsma.data.CarouselState;
import com.evdatix.latihansoalsma.data.ItemProgressMap;
import com.evdatix.latihansoalsma.data.LessonInfo;
import com.evdatix.latihansoalsma.data.LessonRules;
import com.evdatix.latihansoalsma.data.QuizConfig;
import com.evdatix.latihansoalsma.data.QuizRepository;
import com.evdatix.latihansoalsma.data.Score;
import com.evdatix.latihansoalsma.data.ScoreManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ScoreManager's scoring and level rules, as the score screen applies them to a finished test. */
@RunWith(RobolectricTestRunner.class)
public class ScoringRulesTest {

    private ScoreManager scores;
    private LessonRules rules;
    private ItemProgressMap progress;

    @Before
    public void setUp() throws Exception {
        RunTestTest.unlockL01();
        scores = new ScoreManager(context());
        rules = scores.loadLessonRules("L01", null);
        // The tests change this map with put to set the levels a score is judged against.
        progress = RunTestTest.progressL01();
    }

    private String levels(String drill) {
        // Read again from storage, unlike the progress field.
        ItemProgressMap now = RunTestTest.progressL01();
        return now.getPassedLevel(drill) + "/" + now.getUnlockedLevel(drill);
    }

    private CarouselState played(String drill, int level, int right, long millis) {
        return answered(new QuizRepository(context()).loadQuiz(rules.getLevelConfig(drill, level)), right, millis);
    }

    /** The test finished after the given time, its first questions answered right (as a tap sets them). */
    private static CarouselState answered(CarouselState state, int right, long millis) {
        for (int i = 0; i < state.questions.size(); i++) {
            LessonInfo page = state.questions.get(i);
            // Questions before index right get their key, and the rest get the following option.
            // For example, right = 2 of 3 gives two right answers and one wrong.
            page.selectedAnswer = i < right ? Integer.valueOf(page.answerKey) : (page.answerKey + 1) % 5;
        }
        state.startTime = Calendar.getInstance();
        // endTime is a clone, so moving it leaves startTime unchanged.
        state.endTime = (Calendar) state.startTime.clone();
        state.endTime.setTimeInMillis(state.startTime.getTimeInMillis() + millis);
        state.finished = true;
        return state;
    }

    private Score score(String drill, int level, int right, long millis) {
        return scores.evaluateTest(progress, rules.getLevelConfig(drill, level), played(drill, level, right, millis));
    }

    private void record(String drill, int level, int right) {
        // Every recorded attempt takes 30 s.
        scores.recordAttempt(progress, rules.getLevelConfig(drill, level), played(drill, level, right, 30_000), true);
    }

    @Test
    public void passNeedsTheTargetCountOfRightAnswers() {
        progress.put("B", 2, 3, 0);
        QuizConfig config = rules.getLevelConfig("B", 3);
        assertEquals(Integer.valueOf(2), config.targetCorrect);
        CarouselState state = played("B", 3, 1, 30_000);
        // B level 3 needs 2 right. With 1 right and question index 3 left unanswered, the score is
        // 1 right of 3 answered, which fails and pays nothing.
        state.questions.get(3).selectedAnswer = null;
        Score failed = scores.evaluateTest(progress, config, state);
        assertFalse(failed.passed);
        assertNull(failed.passedLevel);
        assertEquals("1/3/0", failed.correctCount + "/" + failed.answeredCount + "/" + failed.getTotalCoins());

        Score passed = score("B", 3, 2, 30_000);
        assertTrue(passed.passed);
        assertEquals(Integer.valueOf(3), passed.passedLevel);
        // A pass at 30 s pays 3 score coins and no time coins at this level.
        assertEquals(Integer.valueOf(3), passed.scoreCoins);
        assertEquals(Integer.valueOf(0), passed.timeCoins);

        // A level without a positive target is never passed.
        for (Integer target : new Integer[] {null, 0}) {
            config.targetCorrect = target;
            assertFalse(scores.evaluateTest(progress, config, played("B", 3, 3, 30_000)).passed);
        }
    }

    @Test
    public void drillCMustAlsoMeetItsTargetTime() {
        // Time is counted in whole seconds, so 60_999 ms is 60 s and passes drill C, paying 1 time
        // coin and no score coin. 61_000 ms is 61 s, which fails and pays nothing.
        Score inTime = score("C", 1, 3, 60_999);
        assertTrue(inTime.passed);
        assertEquals(Integer.valueOf(60), inTime.timeSpent);
        assertEquals("1/0", inTime.timeCoins + "/" + inTime.scoreCoins);

        Score late = score("C", 1, 3, 61_000);
        assertFalse(late.passed);
        assertEquals(Integer.valueOf(0), late.getTotalCoins());

        // Drill B has no such limit: 290 s still passes, paying 1 score coin and no time coin.
        Score slowB = score("B", 1, 3, 290_000);
        assertTrue(slowB.passed);
        assertEquals("0/1", slowB.timeCoins + "/" + slowB.scoreCoins);
    }

    @Test
    public void perfectRunPaysACoinAndOnlyItsFirstPointButNeverInDrillA() {
        Score perfect = score("B", 1, 3, 30_000);
        assertEquals("1/1", perfect.perfectCoins + "/" + perfect.perfectPoints);
        Score notPerfect = score("B", 1, 2, 30_000);
        assertEquals("0/0", notPerfect.perfectCoins + "/" + notPerfect.perfectPoints);

        // With B's flags at 2, as stored after a perfect pass, a perfect run still pays the coin
        // but not the point.
        progress.put("B", 0, 1, 2);
        Score again = score("B", 1, 3, 30_000);
        assertEquals("1/0", again.perfectCoins + "/" + again.perfectPoints);

        // Drill A passes with 4 right at level 1 but pays no perfect reward.
        Score drillA = score("A", 1, 4, 30_000);
        assertTrue(drillA.passed);
        assertEquals("0/0", drillA.perfectCoins + "/" + drillA.perfectPoints);
    }

    @Test
    public void levelUpPaysOnlyAboveTheHighestPassedLevelAndLockedLevelsAreNotScored() {
        // With B passed at 1 and unlocked at 2, passing level 2 is a level up worth 2 coins and 2
        // points. Replaying level 1 pays neither.
        progress.put("B", 1, 2, 0);
        Score up = score("B", 2, 3, 30_000);
        assertTrue(up.levelUp);
        assertEquals("2/2", up.levelUpCoins + "/" + up.levelUpPoints);

        Score replay = score("B", 1, 3, 30_000);
        assertFalse(replay.levelUp);
        assertEquals("0/0", replay.levelUpCoins + "/" + replay.levelUpPoints);

        // Level 3 is still locked, so there is no score. An unfinished run gets no score either.
        assertNull(score("B", 3, 4, 30_000));
        CarouselState running = played("B", 2, 3, 30_000);
        running.finished = false;
        assertNull(scores.evaluateTest(progress, rules.getLevelConfig("B", 2), running));
    }

    @Test
    public void completionPointsGoToTheLastDrillPassedAtTheTopLevel() {
        // All drills are passed at 5 except T at 4, so passing T at level 5 completes the lesson
        // for 100 points.
        progress.put("B", 5, 5, 0).put("C", 5, 5, 0).put("A", 5, 5, 0).put("T", 4, 5, 0);
        Score last = score("T", 5, 5, 30_000);
        assertTrue(last.lessonCompleted);
        assertEquals(Integer.valueOf(100), last.lessonCompletedPoints);

        // With A back at 4, the lesson is not complete.
        progress.put("A", 4, 5, 0);
        Score notLast = score("T", 5, 5, 30_000);
        assertFalse(notLast.lessonCompleted);
        assertEquals(Integer.valueOf(0), notLast.lessonCompletedPoints);

        // When the lesson was already complete before the run, it still counts as completed but
        // pays no points again.
        progress.put("A", 5, 5, 0).put("T", 5, 5, 0);
        Score replay = score("T", 5, 5, 30_000);
        assertTrue(replay.lessonCompleted);
        assertEquals(Integer.valueOf(0), replay.lessonCompletedPoints);
    }

    @Test
    public void passingUnlocksTheNextLevelAndOtherDrillsFollowDrillB() {
        // Passing C level 1 first leaves C unlocked at 1. Passing B level 1 then unlocks B level 2
        // and raises C to 2, but not A, which was never passed; it also sets flag 1 on B.
        record("C", 1, 3);
        assertEquals("1/1", levels("C"));
        record("B", 1, 3);
        assertEquals("1/2", levels("B"));
        assertEquals("1/2", levels("C"));
        assertEquals("0/1", levels("A"));
        assertTrue(RunTestTest.progressL01().items.get("B").isFlagSet(1));

        // A failed attempt at B level 2 changes no levels.
        record("B", 2, 0);
        assertEquals("1/2", levels("B"));

        progress.put("B", 4, 5, 0);
        // At the top level 5, a pass keeps unlocked at 5.
        record("B", 5, 5);
        assertEquals("5/5", levels("B"));
    }

    @Test
    public void rightAnswersCountAfterTheTestStateWasSerialized() throws Exception {
        QuizConfig config = rules.getLevelConfig("B", 1);
        // Saved and restored while running, answered by taps, then passed to the score screen.
        CarouselState state = answered(roundTrip(new QuizRepository(context()).loadQuiz(config)), 3, 30_000);
        // The state is serialized a second time before scoring, the way it reaches the score
        // screen. The Integer answers that come back are new objects, so the count of 3 holds only
        // if answers are compared by value.
        Score score = scores.evaluateTest(progress, config, roundTrip(state));
        assertEquals(Integer.valueOf(3), score.correctCount);
        assertTrue(score.passed);
    }

    private static CarouselState roundTrip(CarouselState state) throws Exception {
        // Serializing into memory and reading back gives a copy that shares no objects with the
        // original.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(state);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (CarouselState) in.readObject();
        }
    }
}
