/*
 * Supplies the rows of a lesson's drill list, one per drill type, each with a name, description,
 * icon and five level buttons. The fixed order B, C, A, T indexes the parallel lists of names,
 * descriptions and icons. It is also the key for fetching each drill's progress from the lesson
 * map. getView marks every visible level button as done, unlocked or locked from that progress and
 * the lesson's maxLevel, and stores the row, level and drill type on the button as tags. Clicks go
 * to a LevelClickListener that reads those tags and this adapter's fields.
 */
package com.evdatix.latihansoalsma;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdatix.latihansoalsma.data.ItemProgress;
import com.evdatix.latihansoalsma.data.ItemProgressMap;
import com.evdatix.latihansoalsma.data.QuizConfig;
import com.evdatix.latihansoalsma.data.LessonRules;

import java.util.ArrayList;

public class DrillListAdapter extends BaseAdapter {

	Activity activity;
	int itemLayoutId;
	public ItemProgressMap lessonDrill;
	/**
	 * Drill letters in display order. Index N in every parallel list below refers to the drill at
	 * index N here, so these lists must keep the same length and order.
	 */
	ArrayList drillTypes;
	ArrayList drillNames;
	ArrayList drillDescriptions;
	ArrayList drillIcons;
    /**
     * The three level-icon lists are indexed by level minus one, so each holds entries for levels
     * 1 to 5, one per level button.
     */
    ArrayList lockedLevelIcons;
    ArrayList unlockedLevelIcons;
    ArrayList doneLevelIcons;
    LessonRules ruleSet;
    /**
     * Written by LevelClickListener when an unlocked level is tapped and read by
     * StartDrillDialogListener when the drill starts; it stays null until the first such tap.
     */
    QuizConfig selectedRule;
    
    public DrillListAdapter(Activity activity, int listItemId, ItemProgressMap lessonDrill, LessonRules ruleSet) {
    	this.activity = activity;
    	this.itemLayoutId = listItemId;
    	this.lessonDrill = lessonDrill;
    	this.ruleSet = ruleSet;
    	
    	this.drillTypes = new ArrayList();
    	drillTypes.add("B");
    	drillTypes.add("C");
    	drillTypes.add("A");
    	drillTypes.add("T");
    	
        this.drillNames = new ArrayList();
        drillNames.add(activity.getString(R.string.DRILL_NAME_BENAR));
        drillNames.add(activity.getString(R.string.DRILL_NAME_CEPAT));
        drillNames.add(activity.getString(R.string.DRILL_NAME_AKURAT));
        drillNames.add(activity.getString(R.string.DRILL_NAME_TAHAN));

        this.drillDescriptions = new ArrayList();
        drillDescriptions.add(activity.getString(R.string.DRILL_DESC_BENAR));
        drillDescriptions.add(activity.getString(R.string.DRILL_DESC_CEPAT));
        drillDescriptions.add(activity.getString(R.string.DRILL_DESC_AKURAT));
        drillDescriptions.add(activity.getString(R.string.DRILL_DESC_TAHAN));

        this.drillIcons = new ArrayList();
        drillIcons.add(R.drawable.ic_drill_b);
        drillIcons.add(R.drawable.ic_drill_c);
        drillIcons.add(R.drawable.ic_drill_a);
        drillIcons.add(R.drawable.ic_drill_t);
        
        this.lockedLevelIcons = new ArrayList();
        lockedLevelIcons.add(R.drawable.ic_level_1_locked);
        lockedLevelIcons.add(R.drawable.ic_level_2_locked);
        lockedLevelIcons.add(R.drawable.ic_level_3_locked);
        lockedLevelIcons.add(R.drawable.ic_level_4_locked);
        lockedLevelIcons.add(R.drawable.ic_level_5_locked);

        this.unlockedLevelIcons = new ArrayList();
        unlockedLevelIcons.add(R.drawable.ic_level_1_unlocked);
        unlockedLevelIcons.add(R.drawable.ic_level_2_unlocked);
        unlockedLevelIcons.add(R.drawable.ic_level_3_unlocked);
        unlockedLevelIcons.add(R.drawable.ic_level_4_unlocked);
        unlockedLevelIcons.add(R.drawable.ic_level_5_unlocked);
        
        this.doneLevelIcons = new ArrayList();
        doneLevelIcons.add(R.drawable.ic_level_1_done);
        doneLevelIcons.add(R.drawable.ic_level_2_done);
        doneLevelIcons.add(R.drawable.ic_level_3_done);
        doneLevelIcons.add(R.drawable.ic_level_4_done);
        doneLevelIcons.add(R.drawable.ic_level_5_done);
    }
    
    /**
     * Looks up the progress entry keyed by the drill letter at this position, so valid positions
     * run from 0 to 3.
     */
    public ItemProgress getDrillProgress(int position) {
        return (ItemProgress) this.lessonDrill.items.get(drillTypes.get(position));
    }
    
	@Override
	public int getCount() {
		// The row count comes from the progress map's size, while getView indexes the four-entry
		// lists by position, so the map must hold one entry per drill letter.
		return this.lessonDrill.items.size();
	}

	@Override
	public Object getItem(int position) {
        return getDrillProgress(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View listItemView = view;
		
		// A recycled row may arrive here, so every text, icon, tag and listener below is set again
		// on each call rather than only when a row is inflated.
		if (listItemView == null) {
	        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
	                  Context.LAYOUT_INFLATER_SERVICE);
	
	        listItemView = inflater.inflate(this.itemLayoutId, parent, false);
		}
		
		TextView textViewDrillName = (TextView) listItemView.findViewById(R.id.textViewDrillName);
		TextView textViewDrillDescription = (TextView) listItemView.findViewById(R.id.textViewDrillDescription);
        ImageView imageViewDrillIcon = (ImageView) listItemView.findViewById(R.id.imageViewDrillIcon);
        
        Button buttonLevel1 = (Button) listItemView.findViewById(R.id.buttonLevel1);
        Button buttonLevel2 = (Button) listItemView.findViewById(R.id.buttonLevel2);
        Button buttonLevel3 = (Button) listItemView.findViewById(R.id.buttonLevel3);
        Button buttonLevel4 = (Button) listItemView.findViewById(R.id.buttonLevel4);
        Button buttonLevel5 = (Button) listItemView.findViewById(R.id.buttonLevel5);

        ItemProgress drill = getDrillProgress(position);

        String drillName = (String) drillNames.get(position);
        String drillDescription = (String) drillDescriptions.get(position);
        
        imageViewDrillIcon.setImageResource((Integer) drillIcons.get(position));
        
        textViewDrillName.setText(drillName);
        textViewDrillDescription.setText(drillDescription);

        ArrayList buttons = new ArrayList();
        buttons.add(buttonLevel1);
        buttons.add(buttonLevel2);
        buttons.add(buttonLevel3);
        buttons.add(buttonLevel4);
        buttons.add(buttonLevel5);
        
        int level = 0;
        
        // level is raised before it is used, so the body sees levels 1 to 5 and reads buttons and
        // icons at level - 1.
        while (level < buttons.size()) {
        	level++;
            Button btnlvl = (Button) buttons.get(level-1);
            
            // Tag keys are string resource ids, which setTag requires to be resource ids;
            // LevelClickListener reads the same keys back. A hidden button gets no TAG_LOCKED tag.
            btnlvl.setTag(R.string.TAG_POSITION, position);
            btnlvl.setTag(R.string.TAG_LEVEL, level);
            btnlvl.setTag(R.string.TAG_DRILL_TYPE, drillTypes.get(position));
            
            btnlvl.setOnClickListener(new LevelClickListener(this));
            // Levels above the lesson's maxLevel are hidden. For example, with maxLevel 4, passed
            // 2 and unlocked 3: levels 1–2 are done, 3 is unlocked, 4 is locked and 5 is hidden.
            if (level > lessonDrill.session.maxLevel) {
            	btnlvl.setVisibility(View.GONE);
            } else if (level <= drill.passedLevel) {
                // Passed is checked before unlocked, so a level within both counts shows the done
                // icon; both states set TAG_LOCKED to false and let a click proceed.
                btnlvl.setCompoundDrawablesWithIntrinsicBounds(0, (Integer) (doneLevelIcons.get(level-1)), 0, 0);
                btnlvl.setTag(R.string.TAG_LOCKED, false);
            } else if (level <= drill.unlockedLevel) {
                btnlvl.setCompoundDrawablesWithIntrinsicBounds(0, (Integer) (unlockedLevelIcons.get(level-1)), 0, 0);
                btnlvl.setTag(R.string.TAG_LOCKED, false);
            } else {
            	// A level above unlockedLevel but within maxLevel is locked, and the tag makes a
            	// click show a prerequisite message instead of a start dialog.
            	btnlvl.setCompoundDrawablesWithIntrinsicBounds(0, (Integer) (lockedLevelIcons.get(level-1)), 0, 0);
            	btnlvl.setTag(R.string.TAG_LOCKED, true);
            }
        }
		
		return listItemView;
	}

}
