/*
 * Adapter that turns a list of Subject objects into rows showing the name, description, submajor
 * path, and lock state with point cost. It reuses the row view the list passes back and inflates
 * the given layout only when none is offered. Each row's item id is simply its position.
 */
package com.evdatix.latihansoalsma;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdatix.latihansoalsma.data.Subject;

import java.util.List;

public class SubjectListAdapter extends BaseAdapter {
    Activity activity;
    int layoutResource;
    /**
     * A raw list in which each element is cast to Subject when read, so an element of any other
     * type throws ClassCastException.
     */
    public List items;

    public SubjectListAdapter(Activity act, int resource, List arr) {
        activity = act;
        layoutResource = resource;
        items = arr;
    }

    public Subject getSubject(int i) {
        return (Subject) items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getSubject(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id follows the row's position rather than the subject
        // itself.
        return i;
    }

    @Override
    public View getView(int i, View row, ViewGroup parent) {

        // A null row means there is no view to recycle, so a new one is inflated without being
        // attached to parent; the list attaches it.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = inflater.inflate(layoutResource, parent, false);
        }

        ImageView sublockimg = (ImageView) row.findViewById(R.id.imageViewLock);
        ImageView imgPoint = (ImageView) row.findViewById(R.id.imageViewPoint);
        TextView pt = (TextView) row.findViewById(R.id.textViewPoint);
        TextView txtName = (TextView) row.findViewById(R.id.textViewSubjectName);
        TextView txtDesc = (TextView) row.findViewById(R.id.textViewSubjectDescription);
        TextView txtPath = (TextView) row.findViewById(R.id.textViewPath);

        Subject subject = (Subject) items.get(i);

        // A true isLocked flag draws the locked icon with its point cost. Both branches set all
        // three views, so a recycled row never keeps the previous item's state.
        if (subject.isLocked) {
            sublockimg.setImageResource(R.drawable.ic_locked);
            imgPoint.setVisibility(View.VISIBLE);
            pt.setVisibility(View.VISIBLE);
        } else {
            sublockimg.setImageResource(R.drawable.ic_unlocked);
            imgPoint.setVisibility(View.INVISIBLE);
            pt.setVisibility(View.INVISIBLE);
        }
        txtName.setText(subject.subjectName);
        txtDesc.setText(subject.subjectDesc);
        // The cost text is set even for unlocked subjects, where that view is hidden.
        pt.setText(String.valueOf(subject.param1Value));
        // Example: a submajorName of Science is shown as [Science].
        txtPath.setText(String.format("[%s]", subject.submajorName));

        return row;
    }
}
