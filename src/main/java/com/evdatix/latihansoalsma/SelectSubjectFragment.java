/*
 * Lists the subjects of the submajor named in the activity intent. On a tap, it tells the user how
 * many more coins are needed, asks whether to unlock a locked subject, or opens the lesson list
 * for an unlocked one. The tapped subject and its row are kept in fields for the dialog listeners,
 * and the ad banner is tied to the fragment lifecycle.
 */
package com.evdatix.latihansoalsma;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evdatix.latihansoalsma.data.AdManager;
import com.evdatix.latihansoalsma.data.ContentRepository;
import com.evdatix.latihansoalsma.data.ScoreManager;
import com.evdatix.latihansoalsma.data.Subject;

import java.util.ArrayList;

public class SelectSubjectFragment extends ListFragment {
	/**
	 * Set on each tap; it is kept for the dialog listeners, which receive this fragment.
	 */
	Subject selectedSubject;
	View selectedView;
	AdManager adManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_select_subject,
				container, false);
		
		ScoreManager.refreshToolbar(getActivity(), view);
		// Created here, before onResume runs, so the banner calls in the lifecycle methods below
		// find it set.
		adManager = new AdManager(getActivity());
		
		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		SubjectListAdapter adapter;
		int yourCoins;
		String msg;
		DialogInterface.OnClickListener okListener, yesListener, noListener;
		AlertDialog.Builder builder;
		
		adapter = (SubjectListAdapter) l.getAdapter();
		selectedSubject = adapter.getSubject(position);
		selectedView = v;

		yourCoins = new ScoreManager(getActivity()).getCoins();
		// Example: a subject costing 40 with 25 coins available shows that 15 more coins are
		// needed.
		if (selectedSubject.isLocked && yourCoins < selectedSubject.param1Value) { // coin not enough
			msg = getString(R.string.info_unlocksubject_coinnotenough, selectedSubject.param1Value-yourCoins);
			okListener = new SubjectOkListener(this);

			builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(msg)
				.setCancelable(false)
			    .setPositiveButton(getString(R.string.word_OK), okListener);
			builder.create().show();

		} else if (selectedSubject.isLocked && selectedSubject.param1Value >= 0) { // unlock decision message
			// Reached when the coins cover a non-negative price; unlike lessons, unlocking a
			// subject needs no download.
			msg = getString(R.string.confirm_unlocksubject, selectedSubject.param1Value);
			yesListener = new UnlockSubjectClickListener(this);
			noListener = new CancelSubjectDialogListener(this);

			builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(msg)
				.setCancelable(false)
			    .setPositiveButton(getString(R.string.word_yes), yesListener)
			    .setNegativeButton(getString(R.string.word_no), noListener);
			builder.create().show();
		} else if (!selectedSubject.isLocked) {
			// Passes on the submajor ID and the chosen subject's ID, which SelectLessonFragment
			// reads to load its lessons.
			Intent intent = new Intent(getActivity(), SelectLessonActivity.class);
			intent.putExtra(getString(R.string.EXTRA_MESSAGE_SUBMAJOR_ID), 
					getActivity().getIntent().getStringExtra(getString(R.string.EXTRA_MESSAGE_SUBMAJOR_ID)));
			intent.putExtra(getString(R.string.EXTRA_MESSAGE_SUBJECT_ID), selectedSubject.subjectId);
			startActivity(intent);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ArrayList<Subject> subjectList;
		ContentRepository cm;
		String idSubmajor;

		idSubmajor = getActivity().getIntent().getStringExtra(getString(R.string.EXTRA_MESSAGE_SUBMAJOR_ID));

		cm = new ContentRepository(getActivity());
		subjectList = cm.getSubjectsBySubmajor(idSubmajor);
		
		// An empty result leaves the list without an adapter, so it shows its empty state.
		if (subjectList.size() > 0) {
			setListAdapter(new SubjectListAdapter(getActivity(), R.layout.listitem_subject, subjectList));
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
