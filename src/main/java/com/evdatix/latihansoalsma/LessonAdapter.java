/*
 * Feeds a ListView with lesson rows, each an ItemProgressMap held in the raw items list. getView
 * reuses a recycled row view when one is given, and otherwise inflates layoutId. It then fills the
 * lock, favourite and point icons, the name, description, subject path and four per-drill passed
 * levels from the item's session and progress. Items are read by position on every call, so the
 * list and the position tag stored on each favourite icon must stay in step.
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

import com.evdatix.latihansoalsma.data.ItemProgressMap;

import java.util.ArrayList;

public class LessonAdapter extends BaseAdapter {
    Activity activity;
    int layoutId;
    /**
     * Raw, public list in which every element must be an ItemProgressMap, since getLesson and
     * getView cast each one and would throw ClassCastException otherwise.
     */
    public ArrayList items;

    public LessonAdapter(Activity activity, int layoutId,
                         ArrayList items) {
        super();
        this.activity = activity;
        this.layoutId = layoutId;
        this.items = items;
    }

    public ItemProgressMap getLesson(int position) {
        return (ItemProgressMap) this.items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return getLesson(position);
    }

    /**
     * The row position doubles as the id, so an id follows the slot, not the lesson, if the list
     * is reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries the inflated layout, so inflation only happens for a
        // fresh row; passing false leaves attaching the row to the ListView itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);
        }

        ImageView lockImageView = (ImageView) convertView
                .findViewById(R.id.imageViewLock);
        ImageView favoriteImageView = (ImageView) convertView
                .findViewById(R.id.imageViewFavorite);
        ImageView pointImageView = (ImageView) convertView
                .findViewById(R.id.imageViewPoint);
        TextView pointTextView = (TextView) convertView
                .findViewById(R.id.textViewPoint);
        TextView lessonNameTextView = (TextView) convertView
                .findViewById(R.id.textViewLessonName);
        TextView lessonDescTextView = (TextView) convertView
                .findViewById(R.id.textViewLessonDescription);
        TextView pathTextView = (TextView) convertView
                .findViewById(R.id.textViewPath);
        TextView scoreBTextView = (TextView) convertView
                .findViewById(R.id.textViewLevelDrillB);
        TextView scoreCTextView = (TextView) convertView
                .findViewById(R.id.textViewLevelDrillC);
        TextView scoreATextView = (TextView) convertView
                .findViewById(R.id.textViewLevelDrillA);
        TextView scoreTTextView = (TextView) convertView
                .findViewById(R.id.textViewLevelDrillT);

        ItemProgressMap item = (ItemProgressMap) this.items.get(position);

        // lock icon and point visibility depend on the session's isLocked flag
        if (item.session.isLocked) {
            lockImageView.setImageResource(R.drawable.ic_locked);
            pointImageView.setVisibility(View.VISIBLE);
            pointTextView.setVisibility(View.VISIBLE);
        } else {
            lockImageView.setImageResource(R.drawable.ic_unlocked);
            pointImageView.setVisibility(View.INVISIBLE);
            pointTextView.setVisibility(View.INVISIBLE);
        }

        // show the favourite status of the lesson
        favoriteImageView.setTag(position);
        if (item.session.isFavorite) {
            favoriteImageView.setImageResource(R.drawable.ic_favorite_lite);
        } else {
            favoriteImageView.setImageResource(R.drawable.ic_notfavorite_lite);
        }

        favoriteImageView.setOnClickListener(new FavoriteClickListener(this));

        // show item details
        lessonNameTextView.setText(item.session.lessonName);
        lessonDescTextView.setText(item.session.lessonDesc);
        pointTextView.setText(String.valueOf(item.session.param1Value));

        // Shows the subject and submajor names inside square brackets, e.g. [Math Algebra].
        pathTextView.setText(String.format("[%s %s]", item.session.subjectName, item.session.submajorName));

        // A passed level equal to 0 is shown as "-", anything else as its text, e.g. 0 gives "-"
        // and 3 gives "3"; the same rule runs for drills B, C, A and T.
        scoreBTextView.setText(item.getPassedLevel("B").equals(0) ? "-" : item.getPassedLevel("B").toString());
        scoreCTextView.setText(item.getPassedLevel("C").equals(0) ? "-" : item.getPassedLevel("C").toString());
        scoreATextView.setText(item.getPassedLevel("A").equals(0) ? "-" : item.getPassedLevel("A").toString());
        scoreTTextView.setText(item.getPassedLevel("T").equals(0) ? "-" : item.getPassedLevel("T").toString());

        return convertView;
    }

}
