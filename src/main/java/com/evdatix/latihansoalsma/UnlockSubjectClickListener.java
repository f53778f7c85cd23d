/*
 * Confirms buying a locked subject. It records the purchase through ScoreManager, clears the
 * in-memory lock, switches the tapped row to the unlocked look, refreshes the toolbar and opens
 * SelectLessonActivity for that subject. It reads owner.selectedSubject and owner.selectedView, so
 * both must be set before the dialog is shown.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdatix.latihansoalsma.data.ScoreManager;

class UnlockSubjectClickListener implements DialogInterface.OnClickListener {
    final SelectSubjectFragment owner;

    UnlockSubjectClickListener(SelectSubjectFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ScoreManager sm = new ScoreManager(owner.getActivity());
        sm.buyLesson(owner.selectedSubject.subjectId, true);
        owner.selectedSubject.isLocked = false;
        //change lock icon to unlock
        ImageView sublockimg = (ImageView) owner.selectedView.findViewById(R.id.imageViewLock);
        ImageView imgPoint = (ImageView) owner.selectedView.findViewById(R.id.imageViewPoint);
        TextView pt = (TextView) owner.selectedView.findViewById(R.id.textViewPoint);
        sublockimg.setImageResource(R.drawable.ic_unlocked);
        ScoreManager.refreshToolbar(owner.getActivity(), owner.selectedView.getRootView());
        imgPoint.setVisibility(View.INVISIBLE);
        pt.setVisibility(View.INVISIBLE);
        // The submajor id is passed on from the intent that opened the current activity, together
        // with the id of the subject just bought.
        Intent intent = new Intent(owner.getActivity(), SelectLessonActivity.class);
        intent.putExtra(owner.getString(R.string.EXTRA_MESSAGE_SUBMAJOR_ID), owner.getActivity().getIntent().getStringExtra(owner.getString(R.string.EXTRA_MESSAGE_SUBMAJOR_ID)));
        intent.putExtra(owner.getString(R.string.EXTRA_MESSAGE_SUBJECT_ID), owner.selectedSubject.subjectId);
        owner.startActivity(intent);

    }
}
