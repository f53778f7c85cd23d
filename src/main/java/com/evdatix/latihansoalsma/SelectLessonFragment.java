/*
 * Lists the lessons of the subject passed in the activity intent. When a lesson is tapped, it
 * refuses for lack of coins, offers to unlock it, offers to download a missing or newer question
 * file, or opens its drill screen. A tap stores the lesson and its row view in fields that the
 * dialog listeners read later, so these fields must be set before any download or unlock runs.
 * Downloads go through showDownloadDialog and LessonDownloadTask; on success a dismiss listener
 * syncs the lesson version and then unlocks the lesson or opens the drill. An ad banner follows
 * the fragment's resume, pause and destroy.
 */
package com.evdatix.latihansoalsma;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatix.latihansoalsma.data.AdManager;
import com.evdatix.latihansoalsma.data.HttpHelper;
import com.evdatix.latihansoalsma.data.ItemProgressMap;
import com.evdatix.latihansoalsma.data.Lesson;
import com.evdatix.latihansoalsma.data.QuizRepository;
import com.evdatix.latihansoalsma.data.ScoreManager;
import com.evdatix.latihansoalsma.data.StoragePaths;

import java.util.ArrayList;

public class SelectLessonFragment extends ListFragment {
	/**
	 * Set on each list tap and read by the dialog and download listeners; it still holds the last
	 * tapped lesson when a download finishes.
	 */
	ItemProgressMap selectedLesson;
	/**
	 * Row view of the tapped lesson; unlockLesson updates its lock and coin icons.
	 */
	View selectedView;
	/**
	 * Created in onCreateView, which runs before onResume, so the lifecycle callbacks below find
	 * it set.
	 */
	AdManager adManager;
	
	final void downloadLessonThenOpenDrill() {
		OpenDrillAfterDownloadListener openDrillListener;
		
		openDrillListener = new OpenDrillAfterDownloadListener(this);
		showDownloadDialog(getActivity(), selectedLesson.session, openDrillListener);
	}

	final void downloadLessonThenUnlock() {
		UnlockAfterDownloadListener unlockListener;
		
		unlockListener = new UnlockAfterDownloadListener(this);
		showDownloadDialog(getActivity(), selectedLesson.session, unlockListener);
	}

	/**
	 * Static, so any context can start a lesson download. The dialog starts indeterminate and can
	 * be cancelled only with the back button, not by touching outside it; cancelling the dialog
	 * cancels the task.
	 */
	public static void showDownloadDialog(Context context, Lesson lesson, DialogInterface.OnDismissListener dismissListener) {
		ProgressDialog progressDialog;
		LessonDownloadTask lessonDownloadTask;
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.info_downloading_file));
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		
		lessonDownloadTask = new LessonDownloadTask(context, progressDialog, dismissListener);
	    // execute runs onPreExecute at once on this thread, which shows the dialog; the cancel
	    // listener is attached in the same UI-thread turn, so the user cannot cancel before it is
	    // in place.
	    lessonDownloadTask.execute(StoragePaths.getQuestionFileUrl(context, lesson.lessonId), 
	    		StoragePaths.getTempPath(context, lesson.lessonId));
	    
	    progressDialog.setOnCancelListener(new CancelDownloadListener(lessonDownloadTask));
	}
	
	/**
	 * Unlocks through ScoreManager only if the lesson is still locked. Either way it refreshes the
	 * row and the toolbar, hides the row's coin price and opens the drill screen.
	 */
	final void unlockLesson() {
		ScoreManager sm;
		ImageView imgLock, imgCoin;
		TextView textCoin;
		
		sm = new ScoreManager(getActivity());
		if (selectedLesson.session.isLocked) {
			sm.unlockLesson(selectedLesson.session.lessonId, true);
			selectedLesson.session.isLocked = false;
		}
		
		imgLock = (ImageView) selectedView.findViewById(R.id.imageViewLock);
		imgCoin = (ImageView) selectedView.findViewById(R.id.imageViewPoint);
		textCoin = (TextView) selectedView.findViewById(R.id.textViewPoint);
		
		imgLock.setImageResource(R.drawable.ic_unlocked);
		// Refreshed after the unlock so the toolbar reflects ScoreManager's updated state.
		ScoreManager.refreshToolbar(getActivity(), selectedView.getRootView());
		imgCoin.setVisibility(View.INVISIBLE);
		textCoin.setVisibility(View.INVISIBLE);
		
		openDrillScreen();
	}

	final void openDrillScreen() {
		// Forwards the submajor and subject IDs this activity received, plus the tapped lesson's
		// ID, to SelectDrillActivity.
		Intent intent = new Intent(getActivity(), SelectDrillActivity.class);
		intent.putExtra(getString(R.string.EXTRA_MESSAGE_SUBMAJOR_ID), 
				getActivity().getIntent().getStringExtra(getString(R.string.EXTRA_MESSAGE_SUBMAJOR_ID)));
		intent.putExtra(getString(R.string.EXTRA_MESSAGE_SUBJECT_ID),
				getActivity().getIntent().getStringExtra(getString(R.string.EXTRA_MESSAGE_SUBJECT_ID)));
		intent.putExtra(getString(R.string.EXTRA_MESSAGE_LESSON_ID), selectedLesson.session.lessonId);
		startActivity(intent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_select_lesson,
				container, false);

		ScoreManager.refreshToolbar(getActivity(), view);
		adManager = new AdManager(getActivity());
		
		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		LessonAdapter adapter;
		ScoreManager sm;
		int yourCoins;
		String msg;
		DialogInterface.OnClickListener okListener, yesListener, noListener;
		AlertDialog.Builder builder;
		
		
		// The branches below are checked in order, and at most one of them runs per tap.
		adapter = (LessonAdapter) l.getAdapter();
		selectedLesson = adapter.getLesson(position);
		selectedView = v;
		sm = new ScoreManager(getActivity());

		yourCoins = sm.getCoins();
		// Example: a price of 50 with 30 coins gives a notice asking for 20 more coins. A locked
		// lesson whose price is negative and not above the coins matches no branch, so the tap
		// does nothing.
		if (selectedLesson.session.isLocked && yourCoins < selectedLesson.session.param1Value) { // coin not enough
			msg = getString(R.string.info_unlocklesson_coinnotenough, selectedLesson.session.param1Value-yourCoins);
			okListener = new LessonOkListener(this);
			
			builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(msg)
				.setCancelable(false)
			    .setPositiveButton(getActivity().getString(R.string.word_OK), okListener);
			builder.create().show();
			
		} else if (selectedLesson.session.isLocked && selectedLesson.session.param1Value >= 0) { // unlock or download and unlock
			// Reached when the lesson is locked and the coins cover the price. The message states
			// the price and whether the device is online. "Yes" downloads the file first, and the
			// unlock happens only after a successful download.
			msg = getString(R.string.confirm_unlocklesson, selectedLesson.session.param1Value, 
					(HttpHelper.isOnline(getActivity()) ?
					getString(R.string.word_active) :
					getString(R.string.word_notactive)));
			
			yesListener = new DownloadUnlockConfirmListener(this);
			noListener = new CancelDialogListener(this);
			
			builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(msg)
				.setCancelable(false)
			    .setPositiveButton(getString(R.string.word_yes), yesListener)
			    .setNegativeButton(getString(R.string.word_no), noListener);
			builder.create().show();

		} else if (!selectedLesson.session.isLocked && !QuizRepository.databaseExists(getActivity(), selectedLesson.session.lessonId)) {
			// Unlocked, but no question database is on the device: the user is offered a download,
			// after which the drill opens; "No" only closes the dialog.
			msg = getString(R.string.confirm_unlocklesson_filenotexists, (HttpHelper.isOnline(getActivity()) ?
				getString(R.string.word_active) :
				getString(R.string.word_notactive)));
			
			yesListener = new DownloadDrillConfirmListener(this);
			noListener = new CancelNoListener(this);
			
			builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(msg)
				.setCancelable(false)
			    .setPositiveButton(getString(R.string.word_yes), yesListener)
			    .setNegativeButton(getString(R.string.word_no), noListener);
			builder.create().show();

		} else if (!selectedLesson.session.isLocked && selectedLesson.session.lessonVersion.equals(selectedLesson.session.qaVersion)) { // normal open drill
			// The versions are compared as strings first, so identical text opens the drill
			// without any download.
			openDrillScreen();
			
		} else if (!selectedLesson.session.isLocked && Long.parseLong(selectedLesson.session.lessonVersion) > Long.parseLong(selectedLesson.session.qaVersion)) {
			// Reached when the versions differ and lessonVersion parses to the larger number, e.g.
			// "12" against "10"; "Yes" downloads again and "No" opens the stored drill. If
			// qaVersion is the larger one, no branch runs.
			msg = getString(R.string.confirm_unlocklesson_updateavailable, (HttpHelper.isOnline(getActivity()) ?
				getString(R.string.word_active) :
				getString(R.string.word_notactive)));
			
			yesListener = new DownloadUpdateConfirmListener(this);
			noListener = new OpenDrillCancelListener(this);
			
			builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(msg)
				.setCancelable(false)
			    .setPositiveButton(getString(R.string.word_yes), yesListener)
			    .setNegativeButton(getString(R.string.word_no), noListener);
			builder.create().show();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ArrayList<ItemProgressMap> lessonList;
		ScoreManager sm;
		String idSubject;

		// The subject ID comes from the intent that SelectSubjectFragment builds.
		idSubject = getActivity().getIntent().getStringExtra(getString(R.string.EXTRA_MESSAGE_SUBJECT_ID));

		sm = new ScoreManager(getActivity());
		lessonList = sm.getLessonsBySubjectId(idSubject);
		
		// With an empty list no adapter is set, so the list shows its empty state.
		if (lessonList.size() > 0) {
			setListAdapter(new LessonAdapter(getActivity(), R.layout.listitem_lesson, lessonList));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		adManager.resumeBanner();
	}
	
	@Override
	public void onPause() {
		adManager.pauseBanner();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		adManager.destroyBanner();
		super.onDestroy();
	}
}
