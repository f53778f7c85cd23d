/*
 * Runs the app end to end under Robolectric against a local ContentServer and prints what each
 * start shows rather than asserting it.
 */
package com.evdatix.latihansoalsma;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdatix.latihansoalsma.data.AppSettings;
import com.evdatix.latihansoalsma.data.StoragePaths;
import com.evdatix.latihansoalsma.server.ContentServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the server stand-in, then the app as its host does,
 * HomeActivity from the launcher intent on a fresh install; then points the app's addresses at
 * the server and starts it again, so that it syncs. Prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = TestApp.context();
        // The server is built with the same encoded email the app's settings report, so both sides
        // work from that value.
        ContentServer server = new ContentServer(new File("stubs/server/content"), new AppSettings(context).getEncodedEmail());
        String base = server.start();
        System.out.println("Server stand-in at " + base);
        try {
            HomeActivity home = TestApp.firstStart();
            AppSettings settings = new AppSettings(context);
            System.out.println("First run completed: " + !settings.isFirstRun()
                    + ", storage: " + StoragePaths.getStorageRoot(context));
            System.out.println("Home screen shows: " + texts(home.findViewById(android.R.id.content)));

            // All three server addresses are rewritten to the server's base before the second
            // start. The %s in the question pattern takes the lesson id.
            settings.setUrlTestFilePattern(base + "getresource.php?mod=test", true);
            settings.setUrlQuestionFilePattern(base + "getresource.php?mod=lesson&lessonid=%s", true);
            settings.setUaServerUrl(base + "ua.php", true);
            // uainterval in this preferences file is zeroed and the app is marked online before
            // the second open, whose onCreate calls uploadRecords.
            context.getSharedPreferences("FILE_UP001", Context.MODE_PRIVATE).edit().putLong("uainterval", 0).commit();
            TestApp.online(true);
            TestApp.open(HomeActivity.class, home.getIntent());
            // idle lets queued work finish before the server's posts and the ua rows are counted.
            TestApp.idle();
            System.out.println("Next start synced with the server: " + server.posts().size() + " post(s) received, "
                    + TestApp.query("fsys001.dat", "select count(*) from ua where acflag=2") + " log entries marked sent");
        } finally {
            // The server is stopped even when a step throws.
            server.stop();
        }
    }

    /**
     * Depth-first list of the texts of visible TextViews, button labels included. Hidden TextViews
     * are skipped, but hidden groups are still walked.
     */
    private static List<String> texts(View view) {
        List<String> result = new ArrayList<String>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            result.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }
}
