/*
 * Robolectric tests of data rules beneath the screens. They cover refusing content rows whose
 * encrypted values were altered, capping a quiz at the questions available, the three-page
 * carousel arithmetic, and zip extraction kept inside its target folder.
 */
package com.evdatix.latihansoalsma;

import static com.evdatix.latihansoalsma.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.evdatix.latihansoalsma.data.AesCipher;
import com.evdatix.latihansoalsma.data.AppSettings;
import com.evdatix.latihansoalsma.data.CarouselState;
import com.evdatix.latihansoalsma.data.ContentRepository;
import com.evdatix.latihansoalsma.data.Lesson;
import com.evdatix.latihansoalsma.data.LessonRules;
import com.evdatix.latihansoalsma.data.QuizConfig;
import com.evdatix.latihansoalsma.data.QuizRepository;
import com.evdatix.latihansoalsma.data.ScoreManager;
import com.evdatix.latihansoalsma.data.StoragePaths;
import com.evdatix.latihansoalsma.data.ZipExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ruleWhoseSignatureDoesNotMatchIsRefused() {
        firstStart();
        // Left untouched, rule R1 of L01 loads with four drills.
        LessonRules rules = new ScoreManager(context()).loadLessonRules("L01", "R1");
        assertNotNull(rules);
        assertEquals(4, rules.drills.size());

        // Changing one encrypted column in one drill row is enough for the whole rule set to load
        // as null.
        tamper("update rule set numquestions=? where ruleid=? and drilltype=?", "1", "R1", "T");
        assertNull(new ScoreManager(context()).loadLessonRules("L01", "R1"));
    }

    @Test
    public void tamperedLessonPriceIsNeverAffordable() {
        firstStart();
        // L02's price column is replaced by a freshly encrypted 5. The repository does not accept
        // it and reads Integer.MAX_VALUE for both price and max level, while the untouched L01
        // still reads 30.
        tamper("update lesson set param1=? where lessonid=?", "5", "L02");
        ContentRepository content = new ContentRepository(context());
        Lesson lesson = (Lesson) content.queryLessonsByIds(new String[] {"L02"}).get(0);
        assertEquals(Integer.MAX_VALUE, lesson.param1Value);
        assertEquals(Integer.MAX_VALUE, lesson.maxLevel);
        assertEquals("", lesson.ruleId);
        assertEquals(30, ((Lesson) content.queryLessonsByIds(new String[] {"L01"}).get(0)).param1Value);

        ScoreManager scores = new ScoreManager(context());
        // With a price of Integer.MAX_VALUE no balance is enough, so unlockLesson returns null,
        // the 200 coins stay and L02 stays locked.
        assertNull(scores.unlockLesson("L02", true));
        assertEquals(200, scores.getCoins());
        assertFalse(scores.getUnlockedLessons().contains("L02"));
    }

    @Test
    public void levelAskingMoreQuestionsThanItsGroupsHoldGetsAllItHas() throws Exception {
        RunTestTest.unlockL01();
        QuizConfig config = new ScoreManager(context()).loadLessonRules("L01", null).getLevelConfig("B", 1);
        // Level 1 is made to ask for 11 questions, but only 10 can be loaded, so loadQuiz must
        // stop at 10 rather than keep looking.
        config.levelCounts.put(1, 11);
        CarouselState[] quiz = new CarouselState[1];
        // Loading runs on a daemon thread joined for at most 20 seconds. A loader that never ends
        // then fails the test instead of hanging the run or keeping the JVM alive.
        Thread load = new Thread(() -> quiz[0] = new QuizRepository(context()).loadQuiz(config));
        load.setDaemon(true);
        load.start();
        load.join(20_000);
        assertFalse("the quiz never finished loading", load.isAlive());
        assertEquals(Integer.valueOf(10), quiz[0].questionCount);
    }

    @Test
    public void carouselPagesWrapAroundThreeSlotsWhileTheIndexStopsAtItsEnds() {
        CarouselState state = new CarouselState();
        state.questionCount = 4;
        // With 4 questions, index 0 sits on page 0 with neighbour pages 2 and 1, and prevIndex
        // wraps round to 3.
        state.reset();
        assertPosition(state, 0, 0, 2, 1, 3);
        // Moving forward, the page follows the index modulo 3: two moves give index 2 on page 2.
        state.moveNext();
        state.moveNext();
        assertPosition(state, 2, 2, 1, 0, 1);
        // The fourth move is ignored at the last index, 3, whose page is 0; nextIndex wraps round
        // to 0.
        state.moveNext();
        state.moveNext();
        assertPosition(state, 3, 0, 2, 1, 2);
        assertEquals(Integer.valueOf(0), state.nextIndex);
        state.movePrevious();
        assertPosition(state, 2, 2, 1, 0, 1);
        // Moving back past index 0 is ignored, which returns the state to the reset layout.
        state.movePrevious();
        state.movePrevious();
        state.movePrevious();
        assertPosition(state, 0, 0, 2, 1, 3);
    }

    @Test
    public void zipUnpacksIntoItsFolderAndRefusesEntriesOutsideIt() throws Exception {
        File target = folder.newFolder("content");
        ZipExtractor extractor = new ZipExtractor();
        // Both plain and nested entries land under the target folder, with subfolders created as
        // needed.
        assertTrue(extractor.extractZip(zip("good.zip", "q_L01.dat"), target.getPath()));
        assertTrue(new File(target, "q_L01.dat").isFile());
        assertTrue(extractor.extractZip(zip("nested.zip", "images/a.png"), target.getPath()));
        assertTrue(new File(target, "images/a.png").isFile());

        // An entry that climbs out with .. makes extractZip return false and writes nothing
        // outside. The contentx case shows that a sibling folder whose name merely starts with the
        // target's name is refused too.
        assertFalse(extractor.extractZip(zip("up.zip", "../evil.dat"), target.getPath()));
        assertFalse(new File(folder.getRoot(), "evil.dat").exists());
        folder.newFolder("contentx");
        assertFalse(extractor.extractZip(zip("sibling.zip", "../contentx/evil.dat"), target.getPath()));
        assertFalse(new File(folder.getRoot(), "contentx/evil.dat").exists());
    }

    /**
     * All five values are compared as one string, so a failure shows every field at once.
     */
    private static void assertPosition(CarouselState state, int index, int page, int prevPage, int nextPage, int prevIndex) {
        assertEquals(index + "/" + page + "/" + prevPage + "/" + nextPage + "/" + prevIndex,
                state.index + "/" + state.page + "/" + state.prevPage + "/" + state.nextPage + "/" + state.prevIndex);
    }

    /** Writes a value into the app's content database, encrypted as the app's own columns are. */
    private static void tamper(String sql, String plain, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(StoragePaths.getDbPath(context()), null,
                SQLiteDatabase.OPEN_READWRITE);
        // The IV is read as base64 from the param table of the lesson file's database. The value
        // is encrypted with the encoded email and that IV, the way the app's own columns are.
        String iv = query(new AppSettings(context()).getLessonFileName(), "select value from param where key=?", "param1");
        String cipher = AesCipher.encrypt(new AppSettings(context()).getEncodedEmail(), Base64.decode(iv, Base64.DEFAULT), plain);
        // The ciphertext is bound to the first placeholder, so each sql string must put the
        // encrypted column's ? before the others.
        Object[] values = new Object[args.length + 1];
        values[0] = cipher;
        System.arraycopy(args, 0, values, 1, args.length);
        db.execSQL(sql, values);
        db.close();
    }

    /**
     * Writes a one-entry zip holding four bytes under the given entry name, which is stored
     * exactly as given, .. included.
     */
    private String zip(String name, String entry) throws Exception {
        File file = folder.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write("data".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return file.getPath();
    }
}
