package com.evdatix.latihansoalsma;

import static com.evdatix.latihansoalsma.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evdatix.latihansoalsma.data.AppSettings;
import com.evdatix.latihansoalsma.data.ScoreManager;
import com.evdatix.latihansoalsma.server.ContentServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Rule
    public TestApp.ServerRule stub = new TestApp.ServerRule();

    private ContentServer server;

    @Test
    public void syncUploadsLogsAndRecordsAndMarksThemSent() throws Exception {
        firstStart();
        record("L01", 1, 3);
        server = stub.start();
        startAgain();

        assertEquals(1, server.posts().size());
        Map<String, String> post = server.posts().get(0);
        assertTrue(post.get("ua"), post.get("ua").contains("\"m1\":\"InitData\""));
        assertTrue(post.get("tr"), post.get("tr").contains("\"lid\":\"L01\""));
        assertEquals(new AppSettings(context()).getUid(), post.get("uid"));
        assertEquals("0", query("fsys001.dat", "select count(*) from ua where acflag<>2"));
        assertEquals("2", query("fsys001.dat", "select trflag from tr where lessonid=?", "L01"));
    }

    @Test
    public void failedPostLeavesEverythingToSendAgain() throws Exception {
        firstStart();
        record("L01", 1, 3);
        server = stub.start();
        server.stop();
        startAgain();

        assertEquals("0", query("fsys001.dat", "select count(*) from ua where acflag=2"));
        assertEquals("1", query("fsys001.dat", "select trflag from tr where lessonid=?", "L01"));
        assertTrue(new AppSettings(context()).getLogDtm() > 0);
    }

    @Test
    public void newerContentDatabaseIsDownloadedAndItsVersionStored() throws Exception {
        firstStart();
        server = stub.start();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(stub.folder.getRoot(), "app001.dat").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update param set value=? where key=?", new Object[] {"010100", "testver"});
        db.execSQL("update lesson set lessonname=? where lessonid=?", new Object[] {"Bilangan Cacah", "L01"});
        db.close();
        answer("les=010100", "upr=010000");
        startAgain();

        assertEquals("010100", new AppSettings(context()).getLessonVer());
        assertEquals("Bilangan Cacah", query("app001.dat", "select lessonname from lesson where lessonid=?", "L01"));
        assertEquals("010100", query("fsys001.dat", "select acmsg2 from ua where actype=80 and accat=1"));
    }

    @Test
    public void contentThatCannotBeDownloadedKeepsTheOldVersion() throws Exception {
        firstStart();
        server = stub.start();
        new File(stub.folder.getRoot(), "app001.dat").delete();
        answer("les=010100", "upr=010000");
        startAgain();

        assertEquals("010000", new AppSettings(context()).getLessonVer());
        assertEquals("Bilangan Bulat", query("app001.dat", "select lessonname from lesson where lessonid=?", "L01"));
        assertEquals("010100", query("fsys001.dat", "select acmsg2 from ua where actype=80 and accat=3"));
    }

    @Test
    public void preferencesAreStoredOnlyWithANewerVersion() throws Exception {
        firstStart();
        server = stub.start();
        answer("les=010000", "upr=010000", "pref.username=Budi");
        startAgain();
        assertEquals("", new AppSettings(context()).getUserProfile().username);

        answer("les=010000", "upr=010001", "pref.username=Budi");
        startAgain();
        AppSettings settings = new AppSettings(context());
        assertEquals("Budi", settings.getUserProfile().username);
        assertEquals("010001", settings.getUprefVer());
        assertEquals(2, server.posts().size());
    }

    @Test
    public void coinGrantIsAppliedOnceAndRefusedWhenReusedOrExpired() throws Exception {
        firstStart();
        server = stub.start();
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = "TX" + day.format(date.getTime());
        date.add(Calendar.DAY_OF_MONTH, -2);
        String yesterday = "TX" + day.format(date.getTime());
        server.grantCoins(tomorrow, 25);
        startAgain();
        assertEquals(225, new ScoreManager(context()).getCoins());

        server.grantCoins(tomorrow, 25);
        startAgain();
        server.grantCoins(yesterday, 25);
        startAgain();
        assertEquals(225, new ScoreManager(context()).getCoins());
        assertEquals("new=false;exp=false", query("fsys001.dat", "select acmsg4 from ua where actype=71 and accat=2 order by id"));
        assertEquals("new=true;exp=true", query("fsys001.dat", "select acmsg4 from ua where actype=71 and accat=2 order by id desc"));
    }

    /** Starts the app again from the launcher, with the sync interval passed. */
    private static void startAgain() {
        context().getSharedPreferences("FILE_UP001", Context.MODE_PRIVATE).edit().putLong("uainterval", 0).commit();
        open(HomeActivity.class, context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
        idle();
    }

    /** Rewrites the server's answer settings. */
    private void answer(String... lines) throws Exception {
        Files.write(new File(stub.folder.getRoot(), "server.properties").toPath(),
                String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }
}
