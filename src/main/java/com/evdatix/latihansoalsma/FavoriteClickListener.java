/*
 * Handles a tap on a lesson row's favourite icon. The tag gives the row and the adapter gives its
 * lesson; the stored favourites set then decides whether the lesson is removed or added.
 */
package com.evdatix.latihansoalsma;

import android.view.View;
import android.widget.ImageView;

import com.evdatix.latihansoalsma.data.AppSettings;
import com.evdatix.latihansoalsma.data.ItemProgressMap;

import java.util.HashSet;

/**
 * Toggles the favourite flag of the lesson in a list row; the tapped icon's tag is the row
 * position.
 */
class FavoriteClickListener implements View.OnClickListener 
{
	final LessonAdapter adapter;
	
	FavoriteClickListener(LessonAdapter adapter) {
		this.adapter = adapter;
	}
	
	public void onClick(View v) {
        AppSettings settings = new AppSettings(v.getContext()); 
        HashSet lessons = settings.getFavoriteLessons();
        // The tag must be a non-null Integer set by the adapter. Anything else throws on the cast
        // or on unboxing.
        ItemProgressMap item = adapter.getLesson((Integer) v.getTag());
        
        // The tapped view itself is the icon that gets updated.
        ImageView imageViewFavorite = (ImageView) v;
        if (lessons.contains(item.session.lessonId)) {
        	settings.removeFavoriteLesson(item.session.lessonId, true);
        	item.session.isFavorite = false;
        	imageViewFavorite.setImageResource(R.drawable.ic_notfavorite_lite);
        } else {
        	settings.addFavoriteLesson(item.session.lessonId, true);
        	item.session.isFavorite = true;
        	imageViewFavorite.setImageResource(R.drawable.ic_favorite_lite);
        }
	}	
}
