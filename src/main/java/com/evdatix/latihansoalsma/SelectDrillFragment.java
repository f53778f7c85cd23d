/*
 * Shows the drills of one lesson, chosen by the lesson id in the hosting activity's intent, as a
 * list backed by DrillListAdapter. Beside the list it shows the lesson's name, description, path
 * and favourite icon, plus a banner ad. onCreateView inflates the layout and starts the ad.
 * onActivityCreated loads the lesson and its rule set, builds the adapter and fills the header
 * views, which it finds in the activity's view tree.
 */
package com.evdatix.latihansoalsma;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatix.latihansoalsma.data.AdManager;
import com.evdatix.latihansoalsma.data.ItemProgressMap;
import com.evdatix.latihansoalsma.data.ScoreManager;
import com.evdatix.latihansoalsma.data.LessonRules;
import com.evdatix.latihansoalsma.data.UserActivityManager;
import com.evdatix.latihansoalsma.data.ViewUtils;

import java.util.ArrayList;
import java.util.Locale;

public class SelectDrillFragment extends ListFragment {
    ItemProgressMap lessonDrill;
    AdManager adHelper;
    @Override
    public View onCreateView
    (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_drill,
                container, false);
        ScoreManager.refreshToolbar(getActivity(), v);

        adHelper = new AdManager(getActivity());
        adHelper.loadBanner(v, R.id.layoutAds);

        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	
    	// A row tap only shows a hint, since starting a drill needs a level chosen on the row's
    	// buttons.
    	Toast toast = Toast.makeText(v.getContext(), getString(R.string.info_click_level_to_start), Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UserActivityManager uam = new UserActivityManager(getActivity());
        uam.checkSession();
        
        Intent intent = getActivity().getIntent();
        String lessonId = intent.getStringExtra(getString(R.string.EXTRA_MESSAGE_LESSON_ID));
        ScoreManager scoreManager = new ScoreManager(getActivity());

		// loadLessons takes a list of ids, so the single id is wrapped in one.
		ArrayList lessonIds = new ArrayList();
		lessonIds.add(lessonId);
		ArrayList lessons = scoreManager.loadLessons(lessonIds);
		
		// Any result other than exactly one lesson stops here, leaving the list without an adapter
		// and the header views unfilled.
		if (lessons.size()!=1) {
			return;
		}
		
		lessonDrill = (ItemProgressMap) lessons.get(0);
        // The rules come from the lesson's id and its rule id.
        LessonRules ruleSet = scoreManager.loadLessonRules(lessonDrill.session.lessonId, lessonDrill.session.ruleId);

        DrillListAdapter arrayAdapter = new DrillListAdapter(getActivity(), R.layout.listitem_drill, lessonDrill,
        	ruleSet);
        
        setListAdapter(arrayAdapter);
        
        // Header views are found through the activity, not the fragment's inflated view, so they
        // must already be in the activity's view hierarchy.
        TextView textViewLessonName = (TextView) getActivity().findViewById(R.id.textViewLessonName);
        TextView textViewLessonDescription = (TextView) getActivity().findViewById(R.id.textViewLessonDescription);
        TextView textViewPath = (TextView) getActivity().findViewById(R.id.textViewPath);
        ImageView imageViewFavorite = (ImageView) getActivity().findViewById(R.id.imageViewFavorite);
        
        textViewLessonName.setText(lessonDrill.session.lessonName);
        // The description line shows the lesson description.
        textViewLessonDescription.setText(lessonDrill.session.lessonDesc);
        
        // Subject name then submajor name in brackets, so subject X and submajor Y give "[X Y]".
        textViewPath.setText(
            	String.format(Locale.US, "[%s %s]", 
            			lessonDrill.session.subjectName,
            			lessonDrill.session.submajorName));
        
        if (lessonDrill.session.isFavorite)
        	imageViewFavorite.setImageResource(R.drawable.ic_favorite_lite);
        else
        	imageViewFavorite.setImageResource(R.drawable.ic_notfavorite_lite);
        
        imageViewFavorite.setOnClickListener(new DrillFavoriteClickListener(this));
        
        // Runs last, once the adapter is set on the list.
        ViewUtils.fitListViewHeight(getListView());
    }
    
	@Override
	public void onResume() {
        super.onResume();
		adHelper.resumeBanner();
       	
	}

    @Override
    public void onPause() {
		adHelper.pauseBanner();
        super.onPause();
    }

    @Override
    public void onDestroy() {
		adHelper.destroyBanner();
        super.onDestroy();
    }        
}
