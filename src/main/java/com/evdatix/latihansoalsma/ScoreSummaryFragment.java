/*
 * Shows a score report for every unlocked lesson as one HTML page in a WebView, with a banner ad
 * below. Lesson summaries are either loaded and sorted by coins then points, or taken from saved
 * state. For each lesson the page lists its totals and a table with one block per drill type and
 * one row per level up to the lesson's maxLevel, beneath the overall coin and point totals. The ad
 * helper made in onCreateView is resumed, paused and destroyed by the later lifecycle methods, so
 * onCreateView must run first.
 */
package com.evdatix.latihansoalsma;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evdatix.latihansoalsma.data.AdManager;
import com.evdatix.latihansoalsma.data.ChapterInfo;
import com.evdatix.latihansoalsma.data.ProgressSession;
import com.evdatix.latihansoalsma.data.ProgressSummary;
import com.evdatix.latihansoalsma.data.ScoreManager;
import com.evdatix.latihansoalsma.data.UserActivityManager;

import java.util.ArrayList;
import java.util.LinkedList;

public class ScoreSummaryFragment extends Fragment {

	ArrayList lessonScoreSums;
	WebView scoreWebView;
	AdManager adManager;

	// Orders by coins, then by points, both descending
	private ArrayList sortScoreSums(ArrayList list) {
		// A null list passes through as null, and an empty one gives an empty list.
		if (list == null)
		 return null;
		
		// An insertion sort: each session goes before the first entry it outranks, or at the end
		// if it outranks none, so sessions with equal coins and points keep their input order. For
		// example, (3 coins, 10 points), (5, 2), (3, 20) yields (5, 2), (3, 20), (3, 10).
		LinkedList l = new LinkedList();
		for (Object o: list) {
			ProgressSession li = (ProgressSession) o;
			if (l.size() == 0)
				l.add(li);
			else {
				for (int i=0; i < l.size(); i++) {
					ProgressSession li2 = (ProgressSession) l.get(i);
					// Equal coins are tested with intValue because == on two Integer objects
					// compares references; the > comparisons unbox.
					if ((li.coins>li2.coins) || 
						(li.coins.intValue()==li2.coins.intValue() && li.points>li2.points)) {
						l.add(i, li);
						break;
					} else if (i==l.size()-1) {
						l.add(li);
						break;
					}
				}
					
			}
		}
		ArrayList a = new ArrayList(l);
		return a;


	}
	@Override
	public View onCreateView
    (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_score_summary,
                container, false);
		UserActivityManager uam = new UserActivityManager(getActivity());
		uam.checkSession();
		ScoreManager scoreManager = new ScoreManager(getActivity());
		
		// A restored list is already sorted, so it is used as it is and the score store is not
		// read again.
		if (savedInstanceState != null) {
			// Restore last state
			lessonScoreSums = (ArrayList) savedInstanceState.getSerializable("lessonScoreSumList");
		} else {
			lessonScoreSums  = sortScoreSums(scoreManager.getUnlockedLessonSummaries());

		}
		String str_leslist = "";
		scoreWebView = (WebView) layout.findViewById(R.id.webViewScoreSummary);
		// i numbers the lessons from 1 in the page headings.
		int i = 0;
		for (Object obj : lessonScoreSums)  {
			ProgressSession ps = (ProgressSession) obj;
        	i++;
        	
			// row colours alternate from one drill to the next
			boolean oddDrill = true;
			// Holds this lesson's table rows. Like oddDrill, it is created anew for each lesson,
			// so every table starts with the first colour scheme.
			StringBuilder drillRows = new StringBuilder();

        	// One block per drill type. Each block has maxLevel rows, and a maxLevel of 0 gives no
        	// rows.
        	for (String  drillType : ScoreManager.drillTypes) {
        		for (int ii=1; ii <= ps.lesson.maxLevel; ii++) {
        			// only the first row of a drill gets the drill name cell spanning all its levels
        			String fstrow = "";
        			if (ii==1) {
        				if (oddDrill)
        					fstrow = String.format("<td rowspan='%d' style='background:#AADDAA'><b>%s</b></td>", 
        							ps.lesson.maxLevel, 
        							scoreManager.drillNames.get(drillType));
        				else
        					fstrow = String.format("<td rowspan='%d' style='background:#AAAAAA'><b>%s</b></td>", 
        							ps.lesson.maxLevel, 
        							scoreManager.drillNames.get(drillType));
        			}
        		
        			int lvlCoin = 0;
        			int lvlPoint = 0;
        			boolean allRight = false;
        			// A missing result or a missing level entry leaves 0 coins, 0 points and
        			// "no".
        			ProgressSummary drillSummary = (ProgressSummary) ps.results.get(drillType);
        			if (drillSummary!=null) {
        				// Levels are looked up by level number ii, starting at 1.
        				ChapterInfo levelSummary = drillSummary.levels.get(ii);
        				if (levelSummary!=null) {
        					lvlCoin = levelSummary.coins;
        					lvlPoint = levelSummary.points;
        					allRight = levelSummary.allCorrect;
        				}
        				
        			}
        			
        			// Zero coin or zero point cells are highlighted. The all-correct cell is
        			// highlighted unless it is done, except for drill "A" once it has earned any
        			// coins.
        			drillRows.append(
        		    String.format((oddDrill?
        		    "<tr style='background:#DDFFDD'>%s<td style='background:#AADDAA'>%d</td><td %s>%d</td><td %s>%d</td><td %s>%s</td></tr>":
        		    "<tr style='background:#EEEEEE'>%s<td style='background:#AAAAAA'>%d</td><td %s>%d</td><td %s>%d</td><td %s>%s</td></tr>"),
            		fstrow,
            		ii, 
            		lvlCoin==0? "style='background:#F9AEA4'":"",
            		lvlCoin, 
            		lvlPoint==0? "style='background:#F9AEA4'":"",
            		lvlPoint, 
            		allRight==false && !(drillType.equals("A") && lvlCoin > 0) ? "style='background:#F9AEA4'":"",
            		allRight?getString(R.string.word_yes):getString(R.string.word_no)));
        		}
        		oddDrill = !oddDrill;
        	}

    		// The doubled percent sign in width='100%%' is the format escape for a literal
    		// percent. The header has five cells: every row has level, coin, point and all-correct
    		// cells, and a block's first row adds the drill name cell that spans the block.
    		String str_lesname = String.format("<b style='color:#FF900F;font-size:14px;'>[ %d ] %s<br/><span style='padding-left:25px;'>%s</span><br/><span style='padding-left:25px;'>%s</span></b><br/><span style='padding-left:25px;'><b>%d </b><img src='file:///android_asset/images/img_coin_score.png' width='12px' height='12px'> &nbsp;&nbsp;<b>%d </b><img src='file:///android_asset/images/img_point_score.png' width='12px' height='12px'></span><br/><table border='2' cellpadding='0' width='100%%' style='font-size:12px;'><tr style='background:#555555;color:#EEEEEE;font-weight:bold;'><td>%s</td><td>%s</td><td>%s</td><td>%s</td><td>%s</td></tr>%s</table><br/><br/>",
    				i, 
    				ps.lesson.submajorName,
    				ps.lesson.subjectName,
    				ps.lesson.lessonName,
    				ps.coins,
    				ps.points,
    				getString(R.string.word_Drill),
	                getString(R.string.word_Level),
	                getString(R.string.word_Coin),
	                getString(R.string.word_Point),
	                getString(R.string.label_all_correct),
					drillRows.toString());

			// Lessons are appended in the order of the list, which is sorted or restored.
			str_leslist = str_leslist + str_lesname;

		}
        String str_topheader = "<html><body style='font-size:12px;'>";
		String str_credit = String.format(
		"<b>%s: %d </b><img src='file:///android_asset/images/img_coin_score.png' width='18px' height='18px'><br/>"+
		"<b>%s: %d </b><img src='file:///android_asset/images/img_point_score.png' width='18px' height='18px'><br/>"+
        "<br/>%s",
		getString(R.string.label_current_coin),
		scoreManager.getCoins(),
		getString(R.string.label_current_point),
		scoreManager.getPoints(),
		str_leslist
		);

        // The lesson list sits inside the credit block, after the current coin and point totals.
        str_leslist = str_topheader + str_credit + "</center></body></html>";

   	   	scoreWebView.getSettings().setBuiltInZoomControls(true);
   	   	scoreWebView.loadDataWithBaseURL("file:///android_asset/", str_leslist, "text/html", "utf-8", null);

		// Load banner ad
		adManager = new AdManager(getActivity());
		adManager.loadBanner(layout, R.id.layoutAds);

		return layout;

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved under the key onCreateView reads back, so a recreated fragment shows the same
		// order without reloading.
		outState.putSerializable("lessonScoreSumList", lessonScoreSums);

		super.onSaveInstanceState(outState);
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
