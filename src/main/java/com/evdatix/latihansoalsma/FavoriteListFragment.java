/*
 * Lists the user's favorite lessons and decides what a tap does. onListItemClick stores the tapped
 * lesson and row in fields, then uses the lock state, the coin balance, whether the lesson
 * database exists and the version numbers to either show a prompt or open the drill. The dialog
 * listeners call back into downloadLesson, downloadUpdate or openDrill, which all read
 * selectedLesson, so that field must be set before any of them runs. An ad banner is created in
 * onCreateView and is then resumed, paused and destroyed along with the fragment lifecycle.
 */
package com.evdatix.latihansoalsma;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatix.latihansoalsma.data.AdManager;
import com.evdatix.latihansoalsma.data.HttpHelper;
import com.evdatix.latihansoalsma.data.ItemProgressMap;
import com.evdatix.latihansoalsma.data.QuizRepository;
import com.evdatix.latihansoalsma.data.ScoreManager;
import com.evdatix.latihansoalsma.data.UserActivityManager;

import java.util.ArrayList;

public class FavoriteListFragment extends android.support.v4.app.ListFragment {

    /**
     * Lesson tapped most recently; it is set in onListItemClick and read later by the download,
     * unlock and drill methods and by the dialog listeners.
     */
    ItemProgressMap selectedLesson;
    /**
     * Row view of the tapped lesson, kept so that unlockLesson can switch that row's lock icon and
     * hide its point cost.
     */
    View itemView;
    AdManager adHelper;

    /**
     * Shows the shared download dialog for the selected lesson; when it closes,
     * LessonDismissListener syncs the lesson version and then opens the drill.
     */
    final void downloadLesson() {
        DialogInterface.OnDismissListener onDismiss = new LessonDismissListener(FavoriteListFragment.this);
        SelectLessonFragment.showDownloadDialog(getActivity(), selectedLesson.session, onDismiss);
    }

    /**
     * Shows the same download dialog as downloadLesson, but closing it runs DismissListener rather
     * than LessonDismissListener.
     */
    final void downloadUpdate() {
        DialogInterface.OnDismissListener onDismiss = new DismissListener(FavoriteListFragment.this);
        SelectLessonFragment.showDownloadDialog(getActivity(), selectedLesson.session, onDismiss);
    }

    /**
     * Marks the selected lesson unlocked in ScoreManager and in memory, updates the tapped row and
     * the toolbar, then opens the drill. Setting the in-memory flag means later taps on this row
     * take the unlocked branches without the list being reloaded.
     */
    final void unlockLesson() {
        ScoreManager sm = new ScoreManager(getActivity());
        sm.unlockLesson(selectedLesson.session.lessonId, true);
        selectedLesson.session.isLocked = false;
        //change lock icon to unlock
        ImageView sublockimg = (ImageView) this.itemView.findViewById(R.id.imageViewLock);
        ImageView imgPoint = (ImageView) this.itemView.findViewById(R.id.imageViewPoint);
        TextView pt = (TextView) this.itemView.findViewById(R.id.textViewPoint);
        sublockimg.setImageResource(R.drawable.ic_unlocked);
        // The toolbar is refreshed from the row's root view so that it shows the state after the
        // unlock.
        ScoreManager.refreshToolbar(getActivity(), this.itemView.getRootView());
        imgPoint.setVisibility(View.INVISIBLE);
        pt.setVisibility(View.INVISIBLE);

        openDrill();
    }

    /**
     * Starts SelectDrillActivity with the submajor and subject ids taken from the host activity's
     * own intent, the selected lesson id, and a caller value marking the favorite list.
     */
    final void openDrill() {
        Intent intent = new Intent(getActivity(), SelectDrillActivity.class);
        intent.putExtra(getString(R.string.EXTRA_MESSAGE_SUBMAJOR_ID), getActivity().getIntent().getStringExtra(getString(R.string.EXTRA_MESSAGE_SUBMAJOR_ID)));
        intent.putExtra(getString(R.string.EXTRA_MESSAGE_SUBJECT_ID), getActivity().getIntent().getStringExtra(getString(R.string.EXTRA_MESSAGE_SUBJECT_ID)));
        intent.putExtra(getString(R.string.EXTRA_MESSAGE_LESSON_ID), selectedLesson.session.lessonId);
        intent.putExtra(getString(R.string.EXTRA_MESSAGE_CALLER), getString(R.string.CALLER_FAVORITE));
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_show_favorite, container, false);

        new UserActivityManager(this.getActivity()).checkSession();

        ScoreManager.refreshToolbar(getActivity(), v);

        // adHelper is created only here, so onResume, onPause and onDestroy depend on this view
        // having been created first.
        adHelper = new AdManager(getActivity());
        adHelper.loadBanner(v, R.id.layoutAds);

        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter is cast to LessonAdapter and its item to ItemProgressMap, so the list must
        // be backed by that adapter type.
        LessonAdapter adapter = (LessonAdapter) l.getAdapter();
        selectedLesson = (ItemProgressMap) adapter.items.get(position);

        itemView = v;

        ScoreManager sm = new ScoreManager(getActivity());
        int userCoins = sm.getCoins();

        // Check if user has enough coins to unlock the lesson.
        if (selectedLesson.session.isLocked && userCoins < selectedLesson.session.param1Value) {
            // insufficient coins to unlock lesson
            String confirmation = getString(R.string.info_unlocklesson_coinnotenough, (selectedLesson.session.param1Value - userCoins));

            // Example: with 30 coins and a cost of 50, the message shows a shortfall of 20; the OK
            // button only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(confirmation)
                    .setCancelable(false)
                    .setPositiveButton(this.getActivity().getString(R.string.word_OK), new NoOpDialogListener(FavoriteListFragment.this));
            AlertDialog alert = builder.create();
            alert.show();
        } else if (selectedLesson.session.isLocked && selectedLesson.session.param1Value >= 0) {
            // Locked and affordable: Yes runs downloadUpdate through UnlockRetryListener. A locked
            // lesson with negative param1Value matches no branch when the balance is not below it, so
            // the tap does nothing.
            String confirmation = getString(R.string.confirm_unlocklesson, selectedLesson.session.param1Value, HttpHelper.isOnline(getActivity()) ? getString(R.string.word_active) : getString(R.string.word_notactive));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(confirmation)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.word_yes), new UnlockRetryListener(FavoriteListFragment.this))
                    .setNegativeButton(getString(R.string.word_no), new CancelUnlockDialogListener(FavoriteListFragment.this));
            AlertDialog alert = builder.create();
            alert.show();
        } else if (!selectedLesson.session.isLocked && !QuizRepository.databaseExists(getActivity(), selectedLesson.session.lessonId)) {
            String confirmation = getString(R.string.confirm_unlocklesson_filenotexists, HttpHelper.isOnline(getActivity()) ? getString(R.string.word_active) : getString(R.string.word_notactive));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(confirmation)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.word_yes), new UnlockFileMissingListener(FavoriteListFragment.this))
                    .setNegativeButton(getString(R.string.word_no), new CancelFileMissingDialogListener(FavoriteListFragment.this));
            AlertDialog alert = builder.create();
            alert.show();
        } else if (!selectedLesson.session.isLocked && selectedLesson.session.lessonVersion.equals(selectedLesson.session.qaVersion)) {
            openDrill();
        } else if (!selectedLesson.session.isLocked && Long.parseLong(selectedLesson.session.lessonVersion) > Long.parseLong(selectedLesson.session.qaVersion)) {
            // Prompt for update
            String confirmation = getString(R.string.confirm_unlocklesson_updateavailable, HttpHelper.isOnline(getActivity()) ? getString(R.string.word_active) : getString(R.string.word_notactive));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(confirmation)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.word_yes), new UpdateLessonListener(FavoriteListFragment.this))
                    .setNegativeButton(getString(R.string.word_no), new CancelUpdateDialogListener(FavoriteListFragment.this));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ScoreManager sm = new ScoreManager(getActivity());
        // When there are no favorites, no adapter is set; otherwise the lessons are shown through
        // LessonAdapter using the listitem_lesson row layout.
        ArrayList lessons = sm.getFavoriteLessons();
        if (lessons.size() > 0) {
           LessonAdapter lessonAdapter = new LessonAdapter(getActivity(), R.layout.listitem_lesson, lessons);
            setListAdapter(lessonAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        adHelper.resumeBanner();
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and destroyed before super.onDestroy, while
        // resume runs after super.onResume.
        adHelper.pauseBanner();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        adHelper.destroyBanner();

        super.onDestroy();
    }
}
