/*
 * Shows the outcome of a drill attempt and the actions that follow it. onCreateView takes four
 * serializable objects, first from saved state and otherwise from the launching intent. If the
 * intent carries no result, it records the attempt through ScoreManager and logs it. It then fills
 * the reward rows, builds an HTML answer table for the WebView and wires the buttons to listener
 * classes. Those listeners read this fragment's package-private fields when they are clicked. The
 * ad banner follows resume, pause and destroy, using the AdManager created at the end of
 * onCreateView.
 */
package com.evdatix.latihansoalsma;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdatix.latihansoalsma.data.AdManager;
import com.evdatix.latihansoalsma.data.CarouselState;
import com.evdatix.latihansoalsma.data.ItemProgressMap;
import com.evdatix.latihansoalsma.data.LessonInfo;
import com.evdatix.latihansoalsma.data.QuizConfig;
import com.evdatix.latihansoalsma.data.Score;
import com.evdatix.latihansoalsma.data.ScoreManager;
import com.evdatix.latihansoalsma.data.TimeUtils;
import com.evdatix.latihansoalsma.data.UserActivityManager;

public class TestResultFragment extends Fragment {
	/**
	 * These fields are package-private because the listener classes read them at click time. The
	 * first four are restored in onCreateView and written back in onSaveInstanceState.
	 */
	QuizConfig drillLevelRule;
	ItemProgressMap lessonDrillInfo;
	CarouselState testInfo;
	Score testResult;
	/**
	 * Not saved in the bundle: a new ScoreManager is built on every onCreateView, before any state
	 * is read.
	 */
	ScoreManager testEngine;
	/**
	 * Assigned only at the end of onCreateView. onResume, onPause and onDestroy call it without a
	 * null check, so they depend on onCreateView having completed.
	 */
	AdManager adsManager;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_show_score, container, false);
		new UserActivityManager(getActivity()).checkSession();
		testEngine=new ScoreManager(getActivity());
		// Saved state takes priority over the intent. After recreation, testResult comes back
		// non-null, so the attempt is not recorded or logged a second time.
		if(savedInstanceState!=null){
			drillLevelRule=(QuizConfig)savedInstanceState.getSerializable("STATE_drillLevelRule");
			lessonDrillInfo=(ItemProgressMap)savedInstanceState.getSerializable("STATE_lessonDrillInfo");
			testInfo=(CarouselState)savedInstanceState.getSerializable("STATE_testInfo");
			testResult=(Score)savedInstanceState.getSerializable("STATE_testResult");
		}else{
			Intent intent=getActivity().getIntent();
			drillLevelRule=(QuizConfig)intent.getSerializableExtra(getString(R.string.EXTRA_MESSAGE_DRILL_LEVEL_RULE));
			lessonDrillInfo=(ItemProgressMap)intent.getSerializableExtra(getString(R.string.EXTRA_MESSAGE_LESSON_DRILL_INFO));
			testInfo=(CarouselState)intent.getSerializableExtra(getString(R.string.EXTRA_MESSAGE_TEST_INFO));
			testResult=(Score)intent.getSerializableExtra(getString(R.string.EXTRA_MESSAGE_TEST_RESULT));
			// A result already present in the intent skips recording and logging. Only an intent
			// without one triggers recordAttempt.
			if(testResult==null){
				// testInfo, lessonDrillInfo and drillLevelRule come from the intent and must be
				// present. testInfo's fields are read directly in the log call below.
				testResult=testEngine.recordAttempt(lessonDrillInfo, drillLevelRule, testInfo, true);
				// The log detail fields are pipe-joined. For example, lesson "X", drill type "Y"
				// and level 2 give "X|Y|2".
				UserActivityManager.logActivity(getActivity(), 
					60, 
					1, 
					0,
					testInfo.title,
					String.format("%s|%s|%d", testInfo.lessonId, testInfo.drillType, testInfo.level),
					String.format("%s|%s|%d", 
						TimeUtils.formatTimestamp(Long.valueOf(testInfo.startTime.getTimeInMillis()), null),
						testResult.passed?"1":"0",
						testResult.timeSpent), null
				);
			}
		}
		// Each listener keeps a reference to this fragment rather than copies of its fields, so it
		// sees whatever the fields hold when clicked.
		final ViewQuestionClickListener viewQuestionListener=new ViewQuestionClickListener(this);
		final UnlockAnswerClickListener unlockAnswerListener=new UnlockAnswerClickListener(this);
		final UnlockSolutionClickListener unlockSolutionListener=new UnlockSolutionClickListener(this);
		final RetestClickListener retestListener=new RetestClickListener(this);
		final SelectDrillClickListener selectDrillListener=new SelectDrillClickListener(this);
		final ResultWebViewTouchListener touchListener=new ResultWebViewTouchListener(this);
		RelativeLayout layoutResult = (RelativeLayout) view.findViewById(R.id.layoutResult);
		ImageView imageViewResult = (ImageView) view.findViewById(R.id.imageViewResult);
		TextView textViewResult = (TextView) view.findViewById(R.id.textViewResult);
		TextView textViewCoinSummary = (TextView)view.findViewById(R.id.textViewCoinSummary);
		TextView textViewPointSummary = (TextView)view.findViewById(R.id.textViewPointSummary);
		TextView tvDrillName = (TextView)view.findViewById(R.id.tvDrillName);
		TextView tvDrillLevel = (TextView)view.findViewById(R.id.tvDrillLevel);
		TextView tvSoalTotalValue = (TextView)view.findViewById(R.id.tvSoalTotalValue);
		TextView tvSoalAnsweredValue = (TextView)view.findViewById(R.id.tvSoalAnsweredValue);
		TextView tvSoalTargetValue = (TextView)view.findViewById(R.id.tvSoalTargetValue);
		TextView tvSoalCorrectValue = (TextView)view.findViewById(R.id.tvSoalCorrectValue);
		TextView tvCoinCorrectValue = (TextView)view.findViewById(R.id.tvCoinCorrectValue);
		ImageView ivCoinCorrect = (ImageView)view.findViewById(R.id.ivCoinCorrect);
		TextView tvSoalPerfectValue = (TextView)view.findViewById(R.id.tvSoalPerfectValue);
		TextView tvCoinPerfectValue = (TextView)view.findViewById(R.id.tvCoinPerfectValue);
		ImageView ivCoinPerfect = (ImageView)view.findViewById(R.id.ivCoinPerfect);
		TextView tvPointPerfectValue = (TextView)view.findViewById(R.id.tvPointPerfectValue);
		ImageView ivPointPerfect = (ImageView)view.findViewById(R.id.ivPointPerfect);
		TextView tvTimeTotalValue = (TextView)view.findViewById(R.id.tvTimeTotalValue);
		TextView tvTimeTarget = (TextView)view.findViewById(R.id.tvTimeTarget);
		TextView tvTimeTargetValue = (TextView)view.findViewById(R.id.tvTimeTargetValue);
		TextView tvTimeAnswer = (TextView)view.findViewById(R.id.tvTimeAnswer);
		TextView tvTimeAnswerValue = (TextView)view.findViewById(R.id.tvTimeAnswerValue);
		TextView tvCoinTimeValue = (TextView)view.findViewById(R.id.tvCoinTimeValue);
		ImageView ivCoinTime = (ImageView)view.findViewById(R.id.ivCoinTime);
		TextView tvLevelUpValue = (TextView)view.findViewById(R.id.tvLevelUpValue);
		TextView tvCoinLevelUpValue = (TextView)view.findViewById(R.id.tvCoinLevelUpValue);
		ImageView ivCoinLevelUp = (ImageView)view.findViewById(R.id.ivCoinLevelUp);
		TextView tvPointLevelUpValue = (TextView)view.findViewById(R.id.tvPointLevelUpValue);
		ImageView ivPointLevelUp = (ImageView)view.findViewById(R.id.ivPointLevelUp);
		TextView tvLessonCompletedValue = (TextView)view.findViewById(R.id.tvLessonCompletedValue);
		TextView tvPointLessonCompletedValue = (TextView)view.findViewById(R.id.tvPointLessonCompletedValue);
		ImageView ivPointLessonCompleted = (ImageView)view.findViewById(R.id.ivPointLessonCompleted);
		WebView webViewSolution = (WebView)view.findViewById(R.id.webViewSolution);
		Button btnViewQaSolution = (Button)view.findViewById(R.id.btn_view_qa_solution);
		TextView tvViewQaSolutionUnlockCoinValue = (TextView)view.findViewById(R.id.tvViewQaSolutionUnlockCoinValue);
		ImageView ivViewQaSolutionUnlockCoin = (ImageView)view.findViewById(R.id.ivViewQaSolutionUnlockCoin);
		Button btnViewQa = (Button)view.findViewById(R.id.btn_view_qa);
		TextView tvViewQaUnlockCoinValue = (TextView)view.findViewById(R.id.tvViewQaUnlockCoinValue);
		ImageView ivViewQaUnlockCoin = (ImageView)view.findViewById(R.id.ivViewQaUnlockCoin);
		Button btnViewQ = (Button)view.findViewById(R.id.btn_view_q);
		Button btnRetest = (Button)view.findViewById(R.id.btn_retest);
		Button btnDone = (Button)view.findViewById(R.id.btn_done);
		// testResult must be non-null from here on. The passed flag alone chooses the banner
		// colour, icon and title.
		if(testResult.passed){
			layoutResult.setBackgroundColor(getResources().getColor(R.color.test_passed));
			imageViewResult.setImageResource(R.drawable.ic_correct);
			textViewResult.setText(getString(R.string.title_state_test_passed));
		}else{
			layoutResult.setBackgroundColor(getResources().getColor(R.color.test_failed));
			imageViewResult.setImageResource(R.drawable.ic_wrong);
			textViewResult.setText(getString(R.string.title_state_test_failed));
		}
		// Only a positive total gets the "+ " prefix, with a space. For example, 5 shows "+ 5", 0
		// shows "0" and -3 shows "-3".
		textViewCoinSummary.setText((testResult.getTotalCoins()>0?"+ ":"") + String.valueOf(testResult.getTotalCoins()));
		textViewPointSummary.setText((testResult.getTotalPoints()>0?"+ ":"") + String.valueOf(testResult.getTotalPoints()));
		tvDrillName.setText(lessonDrillInfo.session.lessonName);
		// The drill name is looked up in drillNames by drillType and formatted together with the
		// level number.
		tvDrillLevel.setText(getString(R.string.label_testresult_drill_title, testEngine.drillNames.get(testInfo.drillType), testInfo.level));
		// Each count shows "-" when its value is null, instead of the string "null".
		tvSoalTotalValue.setText(testInfo.questionCount==null?"-":String.valueOf(testInfo.questionCount));
		tvSoalAnsweredValue.setText(testResult.answeredCount==null?"-":String.valueOf(testResult.answeredCount));
		tvSoalTargetValue.setText(drillLevelRule.targetCorrect==null?"-":String.valueOf(drillLevelRule.targetCorrect));
		tvSoalCorrectValue.setText(testResult.correctCount==null?"-":String.valueOf(testResult.correctCount));
		// This pattern repeats for every reward row. A positive value shows "+N" with no space,
		// while zero or less hides both the value and its icon. INVISIBLE keeps their space in the
		// layout.
		if(testResult.scoreCoins>0){
			tvCoinCorrectValue.setText("+" + testResult.scoreCoins);
		}else{
			tvCoinCorrectValue.setVisibility(View.INVISIBLE);
			ivCoinCorrect.setVisibility(View.INVISIBLE);
		}
		// The Integer values are compared with equals, so by value. correctCount must not be null
		// here, even though the line above allows it.
		tvSoalPerfectValue.setText(testResult.correctCount.equals(testInfo.questionCount)?getString(R.string.word_yes):getString(R.string.word_no));
		if(testResult.perfectCoins>0){
			tvCoinPerfectValue.setText("+" + testResult.perfectCoins);
		}else{
			tvCoinPerfectValue.setVisibility(View.INVISIBLE);
			ivCoinPerfect.setVisibility(View.INVISIBLE);
		}
		if(testResult.perfectPoints>0){
			tvPointPerfectValue.setText("+" + testResult.perfectPoints);
		}else{
			tvPointPerfectValue.setVisibility(View.INVISIBLE);
			ivPointPerfect.setVisibility(View.INVISIBLE);
		}
		// A null timeLimit shows "-". Otherwise formatDuration renders it.
		tvTimeTotalValue.setText(drillLevelRule.timeLimit==null?"-":TimeUtils.formatDuration(drillLevelRule.timeLimit));
		// When targetTime is null, both the target label and its value are blanked. Otherwise the label
		// keeps its layout text.
		tvTimeTarget.setText(drillLevelRule.targetTime==null?"":tvTimeTarget.getText());
		tvTimeTargetValue.setText(drillLevelRule.targetTime==null?"":TimeUtils.formatDuration(drillLevelRule.targetTime));
		// A null timeSpent blanks the label and the value with a single space, unlike targetTime
		// above, which uses an empty string.
		tvTimeAnswer.setText(testResult.timeSpent==null?" ":tvTimeAnswer.getText());
		tvTimeAnswerValue.setText(testResult.timeSpent==null?" ":TimeUtils.formatDuration(testResult.timeSpent));
		if(testResult.timeCoins>0){
			tvCoinTimeValue.setText("+" + testResult.timeCoins);
		}else{
			tvCoinTimeValue.setVisibility(View.INVISIBLE);
			ivCoinTime.setVisibility(View.INVISIBLE);
		}
		// The level-up and lesson-completed rows show yes or no from their booleans, independently
		// of whether the matching reward is zero.
		tvLevelUpValue.setText(testResult.levelUp?getString(R.string.word_yes):getString(R.string.word_no));
		if(testResult.levelUpCoins>0){
			tvCoinLevelUpValue.setText("+" + testResult.levelUpCoins);
		}else{
			tvCoinLevelUpValue.setVisibility(View.INVISIBLE);
			ivCoinLevelUp.setVisibility(View.INVISIBLE);
		}
		if(testResult.levelUpPoints>0){
			tvPointLevelUpValue.setText("+" + testResult.levelUpPoints);
		}else{
			tvPointLevelUpValue.setVisibility(View.INVISIBLE);
			ivPointLevelUp.setVisibility(View.INVISIBLE);
		}
		tvLessonCompletedValue.setText(testResult.lessonCompleted?getString(R.string.word_yes):getString(R.string.word_no));
		if(testResult.lessonCompletedPoints>0){
			tvPointLessonCompletedValue.setText("+" + testResult.lessonCompletedPoints);
		}else{
			tvPointLessonCompletedValue.setVisibility(View.INVISIBLE);
			ivPointLessonCompleted.setVisibility(View.INVISIBLE);
		}
		// ANSWER maps an index from 0 to 4 to a letter, so index 2 shows "C". An answerKey or
		// selectedAnswer outside 0–4 throws ArrayIndexOutOfBoundsException.
		StringBuilder sb=new StringBuilder();
		String[] ANSWER={"A","B","C","D","E"};
		// One table row is built per question, numbered from 1.
		for(int i=0;i<testInfo.questions.size();i++){
			LessonInfo answer=testInfo.questions.get(i);
			// The key column is only revealed once the answers are unlocked
			String keyAnswer="-";
			// Within this class, the key letter is shown only when isLocked() is true; otherwise
			// it stays "-". The same flag sets the unlock cost to 0 below.
			if(testResult.isLocked()) keyAnswer=ANSWER[answer.answerKey];
			// answerKey must not be null because equals is called on it. A null selection
			// (unanswered) shows "-", and since it never equals the key, the row is red.
			if(answer.answerKey.equals(answer.selectedAnswer)){
				// Example: question i=0 with selectedAnswer 1 and answerKey 1 gives a green row "1
				// | B | B", or "1 | B | -" when the key is hidden.
				sb.append(String.format("<tr style='background:#DDFFDD'><td>%d</td><td>%s</td><td>%s</td></tr>", i+1, answer.selectedAnswer==null?"-":ANSWER[answer.selectedAnswer], keyAnswer));
			}else{
				sb.append(String.format("<tr style='background:#FFAAAA'><td>%d</td><td>%s</td><td>%s</td></tr>", i+1, answer.selectedAnswer==null?"-":ANSWER[answer.selectedAnswer], keyAnswer));
			}
		}
		// The base URL is null and the page is built inline. The row string sb goes under a header
		// row of number, answer and key, below the title.
		webViewSolution.loadDataWithBaseURL(null,
			String.format("<html><body><center><h1 style='text-align:center;font-size:20px;'>%s</h1><table border='2' cellpadding='4'><tr style='background:#555555;color:#EEEEEE;font-weight:bold;'><td>%s</td><td style='padding-right:20px;'>%s</td><td>%s</td></tr>%s</table></center></body></html>",
				getString(R.string.label_testresult_answer_key),
				getString(R.string.word_Number),
				getString(R.string.word_Answer),
				getString(R.string.word_Key),
				sb
			), 
			"text/html", "utf-8", null
		);
		// A transparent background lets the colour of the surrounding layout show through the
		// table.
		webViewSolution.setBackgroundColor(Color.TRANSPARENT);
		webViewSolution.setOnTouchListener(touchListener);
		btnViewQaSolution.setOnClickListener(unlockSolutionListener);
		// The solution cost shows 0 when isArchived() is true and otherwise minus getAttemptCost.
		// This matches the charge that UnlockSolutionClickListener skips.
		if(testResult.isArchived()){
			tvViewQaSolutionUnlockCoinValue.setText("0");
		}else{
			tvViewQaSolutionUnlockCoinValue.setText("-"+testEngine.getAttemptCost(testResult));
		}
		btnViewQ.setOnClickListener(viewQuestionListener);
		// The answer cost shows 0 when isLocked() is true and otherwise minus getCoinCost. This
		// matches the charge that UnlockAnswerClickListener skips.
		if(testResult.isLocked()){
			tvViewQaUnlockCoinValue.setText("0");
		}else{
			tvViewQaUnlockCoinValue.setText("-"+testEngine.getCoinCost());
		}
		btnViewQa.setOnClickListener(unlockAnswerListener);
		btnRetest.setOnClickListener(retestListener);
		btnDone.setOnClickListener(selectDrillListener);
		ScoreManager.refreshToolbar(getActivity(), view);
		// Created last, after the layout is complete. The lifecycle methods below use this
		// instance.
		adsManager=new AdManager(getActivity());
		adsManager.loadBanner(view, R.id.layoutAds);
		return view;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		//Save fragment state
		outState.putSerializable("STATE_drillLevelRule", drillLevelRule);
		// These keys must match the ones read in onCreateView, or the restored fields come back
		// null.
		outState.putSerializable("STATE_lessonDrillInfo", lessonDrillInfo);
		outState.putSerializable("STATE_testInfo", testInfo);
		outState.putSerializable("STATE_testResult", testResult);
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onResume() {
		super.onResume();
		// The banner resumes after super.onResume. In onPause and onDestroy it is paused or
		// destroyed before the super call.
		adsManager.resumeBanner();
	}
	@Override
	public void onPause() {
		adsManager.pauseBanner();
		super.onPause();
	}
	@Override
	public void onDestroy() {
		adsManager.destroyBanner();
		super.onDestroy();
	}
}
