package com.evdatix.latihansoalsma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.evdatix.latihansoalsma.data.AppSettings;
import com.evdatix.latihansoalsma.data.ScoreManager;
import com.evdatix.latihansoalsma.data.StoragePaths;
import com.evdatix.latihansoalsma.server.ContentServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drives the app as a user would: its start, its screens, its dialogs and its server. */
final class TestApp {

    private TestApp() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh install started from the launcher, offline, with background tasks run at once. */
    static HomeActivity firstStart() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        online(false);
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Starts the server stand-in on a copy of its content folder and points the app at it. */
    static ContentServer serve(File folder) throws Exception {
        for (File file : new File("stubs/server/content").listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        AppSettings settings = new AppSettings(context());
        ContentServer server = new ContentServer(folder, settings.getEncodedEmail());
        String base = server.start();
        settings.setUrlTestFilePattern(base + "getresource.php?mod=test", true);
        settings.setUrlQuestionFilePattern(base + "getresource.php?mod=lesson&lessonid=%s", true);
        settings.setUaServerUrl(base + "ua.php", true);
        online(true);
        return server;
    }

    /** The server stand-in for one test, on a copy of its content folder; stopped after the test. */
    static final class ServerRule extends ExternalResource {
        final TemporaryFolder folder = new TemporaryFolder();
        private ContentServer server;

        ContentServer start() throws Exception {
            server = serve(folder.getRoot());
            return server;
        }

        @Override
        protected void before() throws Throwable {
            folder.create();
        }

        @Override
        protected void after() {
            if (server != null) {
                server.stop();
            }
            folder.delete();
        }
    }

    /** Puts the lesson's question file in place and unlocks the lesson as the app does. */
    static void unlock(String lessonId) throws Exception {
        Files.copy(new File("stubs/server/content/q_" + lessonId + ".dat").toPath(),
                new File(StoragePaths.getStoragePath(context(), lessonId)).toPath());
        new ScoreManager(context()).unlockLesson(lessonId, true);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen that the given one started last, as the system would. */
    static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    static void clickRow(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        idle();
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Presses a button of the latest dialog, e.g. DialogInterface.BUTTON_POSITIVE. */
    static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finished drill's record at level 1 of drill B, not yet sent. */
    static void record(String lessonId, int passed, int coins) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(StoragePaths.getStorageRoot(context()) + File.separator + "fsys001.dat",
                null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues values = new ContentValues();
        values.put("lessonid", lessonId);
        values.put("dtype", "B");
        values.put("tlevel", 1);
        values.put("trflag", 1);
        values.put("passed", passed);
        values.put("coin", coins);
        db.insert("tr", null, values);
        db.close();
    }

    /** The first column of the first row a query on a database in the storage root gives. */
    static String query(String file, String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(StoragePaths.getStorageRoot(context()) + File.separator + file,
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            db.close();
        }
    }
}
