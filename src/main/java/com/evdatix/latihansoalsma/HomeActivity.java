/*
 * Entry screen of the app. It hosts HomeFragment through the single-fragment base and sends the
 * home buttons to the matching activities or to the settings helper. It also turns the back key
 * into an exit confirmation.
 */
package com.evdatix.latihansoalsma;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evdatix.latihansoalsma.data.AppInitializer;
import com.evdatix.latihansoalsma.data.UserActivityManager;
import com.evdatix.latihansoalsma.data.ViewUtils;

/**
 * The start screen. Each creation runs the first-run set-up, then the activity-log sync; the home
 * screen's buttons land in the open* methods through android:onClick.
 */
public class HomeActivity extends SingleFragmentActivity {

    @Override
    Fragment createFragment() {
        return new HomeFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every creation, recreation after a configuration change included, so
        // initialize and uploadRecords are called again each time.
        new AppInitializer(this).initialize();
        new UserActivityManager(this).uploadRecords();
    }

    /**
     * Each open method must stay public, return void and take a single View, because the layout
     * names it through android:onClick.
     */
    public void openSubmajors(View view) {
        startActivity(new Intent(this, SelectSubmajorActivity.class));
    }

    public void openFavorites(View view) {
        startActivity(new Intent(this, ShowFavoriteActivity.class));
    }

    public void openScoreSummary(View view) {
        startActivity(new Intent(this, ScoreSummaryActivity.class));
    }

    public void openSettings(View view) {
        ViewUtils.openSettings(this);
    }

    /**
     * Asks before leaving; yes ends the process through HomeExitListener.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back alone never closes this screen.
        // setCancelable(false) keeps the dialog up until one of its buttons is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.confirm_exit_app))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.word_yes), new HomeExitListener(this))
                .setNegativeButton(getString(R.string.word_no), new HomeCancelListener(this));
        builder.create().show();
    }
}
