package com.evdatix.latihansoalsma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start command (see README): starts the server stand-in, then the app as its host does,
 * HomeActivity from the launcher intent on a fresh install; points the app's addresses at the
 * server and starts it again, so that it syncs. Prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ContentServer server = new ContentServer(new File("stubs/server/content"), new AppSettings(context).getEncodedEmail());
        String base = server.start();
        System.out.println("Server stand-in at " + base);
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
            AppSettings settings = new AppSettings(context);
            System.out.println("First run completed: " + !settings.isFirstRun()
                    + ", storage: " + StoragePaths.getStorageRoot(context));
            System.out.println("Home screen shows: " + texts(home.findViewById(android.R.id.content)));

            settings.setUrlTestFilePattern(base + "getresource.php?mod=test", true);
            settings.setUrlQuestionFilePattern(base + "getresource.php?mod=lesson&lessonid=%s", true);
            settings.setUaServerUrl(base + "ua.php", true);
            context.getSharedPreferences("FILE_UP001", Context.MODE_PRIVATE).edit().putLong("uainterval", 0).commit();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

            Robolectric.buildActivity(HomeActivity.class, launch).setup();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Next start synced with the server: " + server.posts().size() + " post(s) received");
        } finally {
            server.stop();
        }
    }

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
