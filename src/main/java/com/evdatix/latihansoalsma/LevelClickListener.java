/*
 * Handles a tap on a drill level button by reading the row, level, drill type and locked state
 * that DrillListAdapter stored as tags, then taking one of three paths. An unlocked level whose
 * lesson database is not on the device gets a notice dialog. A locked level gets a toast naming
 * its prerequisite. Any other tap fetches the level's rule into the adapter's selectedRule and
 * asks for confirmation, with Yes going to StartDrillDialogListener and No to
 * CancelDrillDialogListener.
 */
package com.evdatix.latihansoalsma;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.evdatix.latihansoalsma.data.QuizRepository;

import java.util.Locale;

/*
	================================================
	Button - Drill Level Click Handling
	===============================================
*/		
class LevelClickListener implements View.OnClickListener 
{
	final DrillListAdapter adapter;
	
	LevelClickListener(DrillListAdapter adapter) {
		this.adapter = adapter;
	}
	
	public void onClick(View v) {
		Context context = v.getContext();
        
        // These are unboxing casts, so each of the four tags must be present on the clicked
        // button.
        int position = (int) v.getTag(R.string.TAG_POSITION);
        int level = (int) v.getTag(R.string.TAG_LEVEL);
        String drillType = (String) v.getTag(R.string.TAG_DRILL_TYPE);
        boolean locked = (boolean) v.getTag(R.string.TAG_LOCKED);
        
        // The database check applies only to unlocked levels; a locked level goes to the
        // prerequisite toast whether or not the lesson file exists.
        if (locked==false
        		&& QuizRepository.databaseExists(adapter.activity, adapter.lessonDrill.session.lessonId)==false) {
        	String infoText = adapter.activity.getString(R.string.info_lesson_file_not_yet_downloaded);
            
			String confirmText = adapter.activity.getString(R.string.word_yes);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
			builder.setMessage(infoText)
			       .setCancelable(false)
			       .setPositiveButton(confirmText, new LevelOkListener(this));
			AlertDialog alert = builder.create();
			alert.show();
        } else if (locked) {
        	String message;
        	// A reference comparison: it matches because the tag holds the same "B" literal object
        	// the adapter put in drillTypes, and Java interns string literals.
        	if (drillType == "B") {
                // The B drill's message is formatted with its own name and level - 1; for example,
                // tapping locked level 3 passes level 2.
                message = String.format(Locale.US, adapter.activity.getString(R.string.info_prereq_drill_b_levelN), 
                		adapter.drillNames.get(position), level-1);
                
        	} else {
        		// Other drills also pass the B drill's name with the same level - 1, so locked
        		// level 3 of drill C passes level 2 twice.
        		message = String.format(Locale.US, adapter.activity.getString(R.string.info_prereq_drill_X_levelN), 
        			adapter.drillNames.get(position), level-1, 
        			adapter.activity.getString(R.string.DRILL_NAME_BENAR), level-1);
        	}
        
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.show();
        } else {
            
        	// Stored on the adapter before the dialog is built, because StartDrillDialogListener
        	// reads it from there when Yes is pressed.
        	adapter.selectedRule = adapter.ruleSet.getLevelConfig(drillType, level);
            
            StringBuilder str = new StringBuilder();
            
			String infoTitle = adapter.activity.getString(R.string.label_drilltorunsum_title, 
					adapter.drillNames.get(position), adapter.selectedRule.level);
			if (adapter.selectedRule.numQuestions!=null) {
				str.append(adapter.activity.getString(R.string.label_drilltorunsum_numofquestions, adapter.selectedRule.numQuestions));
			}
			if (adapter.selectedRule.timeLimit!=null) {
				// Minutes are the limit divided by 60 and floored; for example, 300 gives 5, which
				// is shown through the integer string.
				double totTimeInMin = Math.floor(adapter.selectedRule.timeLimit/60);
				if (totTimeInMin==(int)totTimeInMin) {
					str.append(adapter.activity.getString(R.string.label_drilltorunsum_tottimeint, (int)totTimeInMin));
				} else {
					str.append(adapter.activity.getString(R.string.label_drilltorunsum_tottimestr, totTimeInMin));
				}
			}
			if (adapter.selectedRule.targetNumQuestions!=null) str.append(adapter.activity.getString(R.string.label_drilltorunsum_targetcorrect, adapter.selectedRule.targetNumQuestions));
			if (adapter.selectedRule.targetTime!=null) {
				// Not floored here. A whole number of minutes, such as 120 giving 2, uses the
				// integer string, and any other value uses the decimal one.
				double targetTimeInMin = adapter.selectedRule.targetTime/60;
				if (targetTimeInMin==(int)targetTimeInMin) {
					str.append(adapter.activity.getString(R.string.label_drilltorunsum_targettimeint, (int)targetTimeInMin));
				} else {
					str.append(adapter.activity.getString(R.string.label_drilltorunsum_targettimestr, targetTimeInMin));
				}
				
			}
			// targetScoreMill is a per-mille share of numQuestions rounded up to a question count,
			// so 750 with 20 questions gives 750*20/1000 = 15. It uses the same label as
			// targetNumQuestions.
			if (adapter.selectedRule.targetScoreMill!=null && adapter.selectedRule.numQuestions!=null) str.append(adapter.activity.getString(R.string.label_drilltorunsum_targetcorrect, Math.round(Math.ceil(adapter.selectedRule.targetScoreMill*adapter.selectedRule.numQuestions/1000))));
			// Puts the confirmation question on its own line after the summary lines.
			str.append("\r\n");
			str.append(adapter.activity.getString(R.string.confirm_begin_drill));

			String confirmText = adapter.activity.getString(R.string.word_yes);
			String cancelText = adapter.activity.getString(R.string.word_no);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
			// Not cancelable, so the dialog closes only through Yes or No.
			builder.setTitle(infoTitle)
			       .setMessage(str)
			       .setCancelable(false)
			       .setPositiveButton(confirmText, new StartDrillDialogListener(this))
			       .setNegativeButton(cancelText, new CancelDrillDialogListener(this));
			AlertDialog alert = builder.create();
			alert.show();
        }
	}
}
