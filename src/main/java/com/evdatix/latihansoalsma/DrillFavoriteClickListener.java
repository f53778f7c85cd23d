/*
 * Handles taps on the drill screen's favourite icon. It reads the stored favourite lessons and
 * flips the current lesson's membership, then mirrors the new state into the session flag and the
 * icon image. The lesson comes from the fragment's lessonDrill, so that must be loaded before the
 * icon can be tapped.
 */
package com.evdatix.latihansoalsma;

import android.view.View;
import android.widget.ImageView;

import com.evdatix.latihansoalsma.data.AppSettings;

import java.util.HashSet;

/**
 * Toggles the lesson's favourite flag, keyed by its lesson id.
 */
class DrillFavoriteClickListener implements View.OnClickListener 
{
	final SelectDrillFragment fragment;
	
	DrillFavoriteClickListener(SelectDrillFragment fragment) {
		this.fragment = fragment;
	}
	
	public void onClick(View v) {
        AppSettings settings = new AppSettings(v.getContext()); 

        // The choice is made from the stored set, not from session.isFavorite, so the stored set
        // decides the result.
        HashSet lessons = settings.getFavoriteLessons();
        
        // The icon is looked up through the activity rather than v, so it must be in the
        // activity's view tree. The first view with this id is the one changed.
        ImageView imageViewFavorite = (ImageView) fragment.getActivity().findViewById(R.id.imageViewFavorite);
        if (lessons.contains(fragment.lessonDrill.session.lessonId)) {
        	// Stored settings, the in-memory session flag and the icon are all changed together so
        	// they stay in agreement.
        	settings.removeFavoriteLesson(fragment.lessonDrill.session.lessonId, true);
        	fragment.lessonDrill.session.isFavorite = false;
        	imageViewFavorite.setImageResource(R.drawable.ic_notfavorite_lite);
        } else {
        	settings.addFavoriteLesson(fragment.lessonDrill.session.lessonId, true);
        	fragment.lessonDrill.session.isFavorite = true;
        	imageViewFavorite.setImageResource(R.drawable.ic_favorite_lite);
        }
	}	
}
