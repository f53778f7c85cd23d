/*
 * Runs one timed multiple-choice test, or shows a finished one for review, in three WebView
 * segments used as a rotating carousel in which CarouselState names the segments holding the
 * current, next and previous questions. onCreateView restores state from the saved bundle or the
 * activity intent, generating a quiz when none is given, then binds views and renders. Each
 * segment loads a local base page, and when it finishes, QuestionWebViewClient calls
 * reloadSegment, which injects the question through javascript: URLs. Answer taps return as
 * answer:N links to selectAnswer, a Handler ticks updateTimer each second, and finishTest passes
 * the state to the score screen.
 */
package com.evdatix.latihansoalsma;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdatix.latihansoalsma.data.AdManager;
import com.evdatix.latihansoalsma.data.AppSettings;
import com.evdatix.latihansoalsma.data.CarouselState;
import com.evdatix.latihansoalsma.data.ItemProgressMap;
import com.evdatix.latihansoalsma.data.LessonInfo;
import com.evdatix.latihansoalsma.data.QuizConfig;
import com.evdatix.latihansoalsma.data.QuizRepository;
import com.evdatix.latihansoalsma.data.Score;
import com.evdatix.latihansoalsma.data.ScoreManager;
import com.evdatix.latihansoalsma.data.StoragePaths;
import com.evdatix.latihansoalsma.data.TextCodec;
import com.evdatix.latihansoalsma.data.TimeUtils;
import com.evdatix.latihansoalsma.data.UserActivityManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class RunTestFragment extends Fragment {

    /**
     * True when the loaded test was already finished, which switches the screen to review mode: no
     * timer, result labels and a banner ad. finishTest sets testInfo.finished, not this field.
     */
    public boolean isFinished = false;
    /**
     * Both flags are set in onCreateView from testResult: answer key rows are highlighted when the
     * result is locked, and the solution page is used when it is archived.
     */
    public boolean showAnswerKey = false;
    public boolean showSolution = false;

    private QuizRepository testGenerator = new QuizRepository(this.getActivity());

    /**
     * Both arrays are indexed by segment number 0 to 2, and testInfo.page, nextPage and prevPage
     * pick the entries for the current, next and previous questions.
     */
    private ViewGroup[] segmentLayouts = new ViewGroup[3];
    private WebView[] questionWebViews = new WebView[3];

    private TextView testNumberText;
    private TextView answerText;
    private TextView timeText;
    private ImageView drillTypeIcon;
    private ScrollView questionScroll;
    private Button prevButton;
    private Button nextButton;

    /**
     * Comes from AppSettings.isNextQuestion(); when true, choosing an answer moves on to the next
     * question.
     */
    private boolean autoAdvance;
    private QuizConfig drillLevelRule;
    private ItemProgressMap lessonDrillInfo;
    /**
     * Shared with the listeners and QuestionWebViewClient, this holds the question list, current
     * index, segment roles, start and end time and finished flag; it is saved to and restored from
     * the bundle.
     */
    CarouselState testInfo;
    private Score testResult;

    /**
     * Filled with A to E only for finished tests and null otherwise.
     */
    public String[] answerLabels;
    String questionBaseUrl;

    AdManager adManager;

    /**
     * Null when the test was finished on opening or once time ran out; onResume, onPause and
     * TimerTickRunnable all check it before using it.
     */
    Handler timerHandler;
    Runnable timerTask;
    /**
     * Delay between ticks in milliseconds; 1000 gives one countdown refresh per second.
     */
    static final Integer TICK_INTERVAL_MS = 1000;

    View.OnTouchListener touchBlocker;

    /**
     * Marks the test finished and records its end time, then opens the score screen. A test that
     * was already finished on opening keeps its stored end time.
     */
    final void finishTest() {

        if (!this.isFinished) {

            this.testInfo.finished = true;

            Calendar cal = Calendar.getInstance();
            long currentTime = cal.getTimeInMillis();
            // Counts whole elapsed seconds; toSeconds truncates, so 1999 ms counts as 1.
            long timeDiff = TimeUnit.MILLISECONDS.toSeconds(currentTime - this.testInfo.startTime.getTimeInMillis());

            long finalTime = this.drillLevelRule.timeLimit - timeDiff;

            // Past the limit, the end time is clamped to start plus limit. Example: with a 600 s
            // limit and a finish after 650 s, the end time becomes start + 600000 ms.
            if (finalTime < 0) {
                cal.setTimeInMillis(this.testInfo.startTime.getTimeInMillis() + (this.drillLevelRule.timeLimit * 1000));
            }

            // Within the limit, cal still holds the current time, so the end time is now.
            this.testInfo.endTime = cal;
        }

        //Open the score screen directly when no interstitial is shown
        if (! (this.adManager != null && this.adManager.showInterstitial(new AdClosedListener(this)))) {
            // When showInterstitial returns true, AdClosedListener calls openScoreScreen after the
            // ad closes instead.
            openScoreScreen();
        }

    }

    /**
     * Starts the score activity with the rule, carousel state and lesson progress held here; the
     * result extra is copied from the hosting activity's intent, not from the testResult field.
     */
    final void openScoreScreen() {

        Intent scoreIntent = new Intent(this.getActivity(), ShowScoreActivity.class);

        scoreIntent.putExtra(this.getString(R.string.EXTRA_MESSAGE_DRILL_LEVEL_RULE), this.drillLevelRule);
        scoreIntent.putExtra(this.getString(R.string.EXTRA_MESSAGE_TEST_INFO), this.testInfo);
        scoreIntent.putExtra(this.getString(R.string.EXTRA_MESSAGE_LESSON_DRILL_INFO), this.lessonDrillInfo);
        scoreIntent.putExtra(this.getString(R.string.EXTRA_MESSAGE_TEST_RESULT),
                getActivity().getIntent().getSerializableExtra(getString(R.string.EXTRA_MESSAGE_TEST_RESULT)));

        startActivity(scoreIntent);
    }

    /**
     * Makes a segment reload its base page. The question is filled in later, when onPageFinished
     * calls reloadSegment, which picks the question from the segment's role at that moment.
     */
    private void reloadQuestionView(int questionIndex, int pageIndex) {
        // about:blank clears the old question first; onPageFinished ignores it because it does not
        // start with "file".
        this.questionWebViews[pageIndex].loadUrl("about:blank");
        this.questionWebViews[pageIndex].loadUrl(this.questionBaseUrl);
        // Returns the shared scroll view to the top for the new question.
        this.questionScroll.scrollTo(0, 0);
    }

    /**
     * Must run after testInfo is set, since the initial visibility reads its segment roles, and
     * before goToQuestion, which loads into these WebViews.
     */
    private void bindViews(View view) {

        //Find the question segments and their WebViews
        this.segmentLayouts[0] = (ViewGroup) view.findViewById(R.id.layoutQASegA);
        this.segmentLayouts[1] = (ViewGroup) view.findViewById(R.id.layoutQASegB);
        this.segmentLayouts[2] = (ViewGroup) view.findViewById(R.id.layoutQASegC);
        this.questionWebViews[0] = (WebView) view.findViewById(R.id.webViewQuestionA);
        this.questionWebViews[1] = (WebView) view.findViewById(R.id.webViewQuestionB);
        this.questionWebViews[2] = (WebView) view.findViewById(R.id.webViewQuestionC);

        //Also set up webview's answer selection callback
        for (int i = 0; i < this.questionWebViews.length; i++) {
            WebView webView = this.questionWebViews[i];
            // Each client keeps its segment number i, so page loads and answer taps are matched to
            // that segment's role.
            webView.setWebViewClient(new QuestionWebViewClient(this, i));
            // JavaScript is required because question text, option styles and MathJax typesetting
            // are all injected through javascript: URLs.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setBackgroundResource(R.drawable.bg_question);
            webView.setFocusable(false);
            webView.setLongClickable(false);
        }

        //Set initial webview visibility
        this.segmentLayouts[this.testInfo.page].setVisibility(View.VISIBLE);
        this.segmentLayouts[this.testInfo.nextPage].setVisibility(View.INVISIBLE);
        this.segmentLayouts[this.testInfo.prevPage].setVisibility(View.INVISIBLE);
    }

    /**
     * selectedAnswer holds the chosen option index, or null when unanswered. The page must contain
     * elements aOption0 to aOptionN-1.
     */
    private void updateOptionStyles(Integer questionIndex, Integer pageIndex) {
        LessonInfo testItem = this.testInfo.questions.get(questionIndex);

        //Set the option styles, marking the selected one
        String jsCmd = "javascript:";

        // Example: with five answers and selectedAnswer 2, aOption2 gets the class "aOption
        // aSelected" and the other four get "aOption".
        for (int i = 0; i < testItem.answers.size(); i++) {
            if (testItem.selectedAnswer != null && testItem.selectedAnswer == i) {
                jsCmd += String.format("document.getElementById('aOption%d').className='%s';", i, "aOption aSelected");
            } else {
                jsCmd += String.format("document.getElementById('aOption%d').className='%s';", i, "aOption");
            }
        }

        //Call MathJax with the last statement
        jsCmd += "MathJax.Hub.Queue(['Typeset',MathJax.Hub]);";

        // Line breaks are replaced by spaces so the whole script stays a single-line javascript:
        // URL.
        this.questionWebViews[pageIndex].loadUrl(jsCmd.replaceAll("\\r\\n|\\r|\\n", " "));
    }

    /**
     * pageNo is a question index. Outside 0 to size-1 it returns false and changes nothing;
     * otherwise it moves the carousel, updates the buttons and header, and returns true.
     */
    boolean goToQuestion(Integer pageNo) {

        boolean success = false;

        if (pageNo >= 0 && pageNo < this.testInfo.questions.size()) {

            // Any larger target moves only one step, since moveNext is called once; for example,
            // index 3 with target 7 still calls moveNext a single time.
            if (pageNo > testInfo.index) {

                //Make page n+1 only visible
                this.testInfo.moveNext();

                this.segmentLayouts[testInfo.page].setVisibility(View.VISIBLE);

                //Make page n-1 invisible
                this.segmentLayouts[testInfo.prevPage].setVisibility(View.INVISIBLE);

                // The segment now in the next role is refilled with the question after the new
                // current one, so the next forward step is already loaded.
                this.reloadQuestionView(testInfo.nextIndex, testInfo.nextPage);

            } else {

                if (pageNo < testInfo.index) {

                    //Make page n-1 only visible
                    this.testInfo.movePrevious();

                    this.segmentLayouts[testInfo.page].setVisibility(View.VISIBLE);

                    //Make page n+1 invisible
                    this.segmentLayouts[testInfo.nextPage].setVisibility(View.INVISIBLE);

                    // Mirrors the forward case: the segment in the previous role is refilled so a
                    // further step back is ready.
                    this.reloadQuestionView(testInfo.prevIndex, testInfo.prevPage);

                } else {

                    if (!(testInfo.lastIndex == null || pageNo == testInfo.index)) {
                        return success;
                    }

                    // Reached with the same index, as on the first render from onCreateView; all
                    // three segments are reloaded and only the current one is shown.
                    this.reloadQuestionView(testInfo.index, testInfo.page);
                    this.reloadQuestionView(testInfo.nextIndex, testInfo.nextPage);
                    this.reloadQuestionView(testInfo.prevIndex, testInfo.prevPage);

                    //Make only page n visible
                    this.segmentLayouts[testInfo.page].setVisibility(View.VISIBLE);
                    this.segmentLayouts[testInfo.nextPage].setVisibility(View.INVISIBLE);
                    this.segmentLayouts[testInfo.prevPage].setVisibility(View.INVISIBLE);
                }

            }

            //Control prev and next button state
            if (pageNo == 0) {
                this.prevButton.setEnabled(false);
            } else {
                this.prevButton.setEnabled(true);
            }

            // With 10 questions, target 9 disables next and target 0 disables prev; a single
            // question disables both buttons.
            if (pageNo == this.testInfo.questions.size() - 1) {
                this.nextButton.setEnabled(false);
            } else {
                this.nextButton.setEnabled(true);
            }

            updateHeader();

            success = true;
        }

        return success;

    }

    /**
     * Called by QuestionWebViewClient when a segment's base page finishes; the segment's current
     * role decides which question it gets, and a segment matching no role is left as it is.
     */
    void reloadSegment(int segment) {

        if (this.testInfo.page.equals(segment)) {
            this.loadQuestion(this.testInfo.index, segment);

        } else if (this.testInfo.nextPage.equals(segment)) {
            this.loadQuestion(this.testInfo.nextIndex, segment);

        } else if (this.testInfo.prevPage.equals(segment)) {
            this.loadQuestion(this.testInfo.prevIndex, segment);
        }
    }

    /**
     * Requires at least five entries in answers, because entries 0 to 4 are read.
     */
    private void loadQuestion(int qIndex, int pageIndex) {
        // Every text goes through TextCodec.escapeForJs because it is placed inside single-quoted
        // JavaScript string literals.
        LessonInfo quizInfo = this.testInfo.questions.get(qIndex);

        //Show the question and its answers
        String questionJs = String.format("document.getElementById('question').innerHTML='%s';", TextCodec.escapeForJs(quizInfo.question));
        String answer0Js = String.format("document.getElementById('answer0').innerHTML='%s';", TextCodec.escapeForJs(quizInfo.answers.get(0)));
        String answer1Js = String.format("document.getElementById('answer1').innerHTML='%s';", TextCodec.escapeForJs(quizInfo.answers.get(1)));
        String answer2Js = String.format("document.getElementById('answer2').innerHTML='%s';", TextCodec.escapeForJs(quizInfo.answers.get(2)));
        String answer3Js = String.format("document.getElementById('answer3').innerHTML='%s';", TextCodec.escapeForJs(quizInfo.answers.get(3)));
        String answer4Js = String.format("document.getElementById('answer4').innerHTML='%s';", TextCodec.escapeForJs(quizInfo.answers.get(4)));

        String solutionJs = "";

        if (this.showSolution) {
            // The solution element is written only when showSolution is set, which also makes
            // questionBaseUrl point at the solution page.
            solutionJs = String.format("document.getElementById('solution').innerHTML='%s';", TextCodec.escapeForJs(quizInfo.solution));
        }

        //Show the result
        String jsCmdResult = "";

        if (this.isFinished) {
            // answerKey is the key index. A question counts as correct when the selection equals
            // it, or when both are null. For example, key 2 with no selection shows Wrong.
            boolean answeredCorrectly = quizInfo.answerKey == null
                    ? quizInfo.selectedAnswer == null
                    : quizInfo.answerKey.equals(quizInfo.selectedAnswer);
            // Shows the word_Correct or word_Wrong string in parentheses, styled with the class
            // aCorrect or aWrong.
            String resultText = String.format("(%s)",
                    (answeredCorrectly ?
                            this.getString(R.string.word_Correct) :
                            this.getString(R.string.word_Wrong)));
            String resultClass = answeredCorrectly ? "aCorrect" : "aWrong";

            jsCmdResult += String.format("document.getElementById('aResult').innerHTML='%s';", resultText);
            jsCmdResult += String.format("document.getElementById('aResult').className='%s';", resultClass);

        }

        //Add script to show ANSWER keys
        String answerKey = "";

        if (this.showAnswerKey) {
            // Only the key's row gets "aRow aKey"; Integer.valueOf(i).equals(answerKey) is false
            // for every row when the key is null. Example: key 3 marks aRow3.
            for (int i = 0; i < quizInfo.answers.size(); i++) {
                answerKey += String.format("document.getElementById('aRow%d').className='%s';", i,
                        (Integer.valueOf(i).equals(quizInfo.answerKey)? "aRow aKey" : "aRow") );
            }
        }

        //Call MathJax with the last statement
        String jsScript = String.format("javascript:%s %s %s %s %s %s %s %s %s MathJax.Hub.Queue(['Typeset',MathJax.Hub]);",
                questionJs,
                answer0Js,
                answer1Js,
                answer2Js,
                answer3Js,
                answer4Js,
                jsCmdResult,
                answerKey,
                solutionJs
        );

        // Uses the same line-break flattening as updateOptionStyles.
        this.questionWebViews[pageIndex].loadUrl(jsScript.replaceAll("\\r\\n|\\r|\\n", " "));

        // Option styles go in a second javascript: load, so the selected answer is marked after
        // the content has been written.
        updateOptionStyles(qIndex, pageIndex);
    }

    /**
     * Always applies to the current question, since QuestionWebViewClient forwards taps only from
     * the current segment. An index outside the answer list returns false and changes nothing, for
     * example 5 when there are five answers.
     */
    boolean selectAnswer(Integer answerIndex) {

        LessonInfo testItem = this.testInfo.questions.get(this.testInfo.index);
        boolean success = false;

        if (!(answerIndex < 0 || answerIndex >= testItem.answers.size())) {

            //Set the selected answer
            testItem.selectedAnswer = answerIndex;

            //Reload the answer styles
            this.updateOptionStyles(this.testInfo.index, this.testInfo.page);

            //Update header to show the updated answer
            this.updateHeader();

            // At the last question, goToQuestion rejects index + 1, so the test stays where it is.
            if (this.autoAdvance) {
                this.goToQuestion(this.testInfo.index + 1);
            }

            success = true;
        }

        return success;
    }

    /**
     * Builds the answer strip, with a slash every five questions and the current one in brackets.
     * For example, selections [0,null,2,1,4,3] at index 1 give "A[_]CBE/D".
     */
    private void updateHeader() {

        if (testInfo != null) {

            // Example: index 1 of 6 questions shows "2/6".
            this.testNumberText.setText(String.format("%d/%d", testInfo.index + 1, testInfo.questionCount));

            StringBuilder answerSequence = new StringBuilder();

            for (int i = 0; i < testInfo.questions.size(); i++) {
                LessonInfo pageItem = testInfo.questions.get(i);
                String answerLetter;

                // Adds a slash before positions 5, 10, 15 and so on, splitting the strip into
                // groups of five.
                if (i % 5 == 0 && i != 0) {
                    answerSequence.append("/");
                }

                if (pageItem.selectedAnswer == null) {
                    answerLetter = "_";

                } else if (pageItem.selectedAnswer == 0) {
                    answerLetter = "A";

                } else if (pageItem.selectedAnswer == 1) {
                    answerLetter = "B";

                } else if (pageItem.selectedAnswer == 2) {
                    answerLetter = "C";

                } else if (pageItem.selectedAnswer == 3) {
                    answerLetter = "D";

                } else if (pageItem.selectedAnswer == 4) {
                    answerLetter = "E";

                } else {
                    // A selection outside 0 to 4 shows no letter, though the current position
                    // still gets its brackets.
                    answerLetter = "";
                }

                if (i == testInfo.index) {
                    answerSequence.append("[" + answerLetter + "]");
                } else {
                    answerSequence.append(answerLetter);
                }
            }

            this.answerText.setText(answerSequence.toString());

            // Every header refresh also refreshes the remaining time.
            this.updateTimer();
        }
    }

    /**
     * Shows the remaining time as limit minus elapsed seconds, clamped to zero and forced to zero
     * for a finished test. Example: a 900 s limit with 125 s elapsed passes 775 to
     * TimeUtils.formatDuration.
     */
    final void updateTimer() {

        if (testInfo != null) {

            Calendar cal = Calendar.getInstance();
            long currentTime = cal.getTimeInMillis();
            long timeDiff = TimeUnit.MILLISECONDS.toSeconds(currentTime - this.testInfo.startTime.getTimeInMillis());

            long finalTime = this.drillLevelRule.timeLimit - timeDiff;

            //Handle already finished test
            if (this.isFinished) {
                finalTime = 0;
            }

            if (finalTime < 0) {
                finalTime = 0;
            }

            this.timeText.setText(
                    TimeUtils.formatDuration(finalTime)
            );

            //Show alert if time is up
            if (finalTime <= 0 && !this.isFinished) {

                // Stopping the ticks and nulling the handler ends the TimerTickRunnable loop and
                // keeps onResume from restarting it.
                this.timerHandler.removeCallbacks(this.timerTask);
                this.timerHandler = null;

                final String message = getString(R.string.info_time_is_up);
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                // The alert cannot be cancelled, so the only way out is OK, which finishes the
                // test through TimeUpListener.
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.word_OK),
                                new TimeUpListener(this));

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_run_test, container, false);

        UserActivityManager userActivityManager = new UserActivityManager(this.getActivity());
        userActivityManager.checkSession();

        PrevQuestionListener prevQuestionListener = new PrevQuestionListener(this);

        NextQuestionListener nextQuestionListener = new NextQuestionListener(this);

        DoneButtonListener doneBtnListener = new DoneButtonListener(this);

        touchBlocker = new BlockTouchListener(this);

        this.testGenerator = new QuizRepository(this.getActivity());

        AppSettings appSettings = new AppSettings(this.getActivity());

        this.autoAdvance = appSettings.isNextQuestion();

        //Check whether the test is already running (saved state available)
        if (savedInstanceState != null) {
            // Saved state takes precedence over intent extras. These keys must match those written
            // in onSaveInstanceState().
            this.drillLevelRule = (QuizConfig) savedInstanceState.getSerializable("drillLevelRule");
            this.lessonDrillInfo = (ItemProgressMap) savedInstanceState.getSerializable("lessonDrillInfo");
            this.testInfo = (CarouselState) savedInstanceState.getSerializable("testInfo");
            this.testResult = (Score) savedInstanceState.getSerializable("testResult");

        } else {
            this.drillLevelRule = (QuizConfig) getActivity().getIntent().getSerializableExtra(getString(R.string.EXTRA_MESSAGE_DRILL_LEVEL_RULE));
            this.lessonDrillInfo = (ItemProgressMap) getActivity().getIntent().getSerializableExtra(getString(R.string.EXTRA_MESSAGE_LESSON_DRILL_INFO));
            this.testInfo = (CarouselState) getActivity().getIntent().getSerializableExtra(getString(R.string.EXTRA_MESSAGE_TEST_INFO));
            this.testResult = (Score) getActivity().getIntent().getSerializableExtra(getString(R.string.EXTRA_MESSAGE_TEST_RESULT));

            //Generate test only when necessary
            if (this.testInfo == null) {
                // Only a newly generated quiz gets its start time stamped here; a passed-in state
                // keeps its own, so the countdown continues from the original start.
                this.testInfo = this.testGenerator.loadQuiz(this.drillLevelRule);
                this.testInfo.startTime = Calendar.getInstance();
            }

        }

        // Everything below branches on this flag: finished tests get a banner, answer labels and
        // no timer.
        this.isFinished = this.testInfo.finished;

        this.showAnswerKey = testResult != null && testResult.isLocked();

        this.showSolution = testResult != null && testResult.isArchived();

        //Setup AdMob
        this.adManager = new AdManager(this.getActivity());
        // The interstitial is loaded up front so that finishTest can show it before the score
        // screen.
        this.adManager.loadInterstitial();

        if (this.isFinished) {
            this.adManager.loadBanner(view, R.id.layoutAds);
        }

        //Timer is not needed when test is finished
        if (!this.isFinished) {
            // Only prepares the timer; onResume posts the first tick.
            this.timerHandler = new Handler();
            this.timerTask = new TimerTickRunnable(this);
        }

        //Answer labels
        if (this.isFinished) {
            this.answerLabels = new String[]{"A", "B", "C", "D", "E"};
        }

        TextView titleLabel = (TextView) view.findViewById(R.id.textViewTitle);
        this.drillTypeIcon = (ImageView) view.findViewById(R.id.imageDrillType);
        this.testNumberText = (TextView) view.findViewById(R.id.textViewTestNo);
        this.answerText = (TextView) view.findViewById(R.id.textViewAnswer);
        this.timeText = (TextView) view.findViewById(R.id.textViewTime);
        this.questionScroll = (ScrollView) view.findViewById(R.id.ScrollViewQA);

        this.prevButton = (Button) view.findViewById(R.id.btn_prev);
        this.nextButton = (Button) view.findViewById(R.id.btn_next);
        Button doneButton = (Button) view.findViewById(R.id.btn_done);

        //Save the base question URL
        if (this.showSolution) {
            // Both paths are local files, so their loads trigger the reloadSegment call in
            // onPageFinished.
            this.questionBaseUrl = "file://" + StoragePaths.getBaseQaSolutionPath(this.getActivity());
        } else {
            this.questionBaseUrl = "file://" + StoragePaths.getBaseQaPath(this.getActivity());
        }

        // drillNames maps the state's drill type to the display name used in the title "lesson -
        // drill - Level n".
        ScoreManager scoreLog = new ScoreManager(getActivity());

        //Set the title label
        titleLabel.setText(String.format("%s - %s - Level %d",
                this.testInfo.lessonName, scoreLog.drillNames.get(this.testInfo.drillType), this.testInfo.level));

        //Set the drill type icon
        if ("B".equals(this.drillLevelRule.drillType)) {
            // Drill types other than B, C, A and T keep the icon set in the layout.
            this.drillTypeIcon.setImageResource(R.drawable.ic_drill_b);

        } else if ("C".equals(this.drillLevelRule.drillType)) {
            this.drillTypeIcon.setImageResource(R.drawable.ic_drill_c);

        } else if ("A".equals(this.drillLevelRule.drillType)) {
            this.drillTypeIcon.setImageResource(R.drawable.ic_drill_a);

        } else if ("T".equals(this.drillLevelRule.drillType)) {
            this.drillTypeIcon.setImageResource(R.drawable.ic_drill_t);
        }

        // The listeners are attached before the first render below, where bindViews and then
        // goToQuestion(index) take the equal-index branch and load all three segments.
        this.prevButton.setOnClickListener(prevQuestionListener);
        this.nextButton.setOnClickListener(nextQuestionListener);
        doneButton.setOnClickListener(doneBtnListener);

        //Set the WebViews according to the layout
        this.bindViews(view);

        //Render the current question
        this.goToQuestion(this.testInfo.index);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys must stay equal to those read in onCreateView; testInfo carries the
        // selections and start time, so a recreated fragment resumes the same test and clock.
        savedInstanceState.putSerializable("drillLevelRule", drillLevelRule);
        savedInstanceState.putSerializable("lessonDrillInfo", lessonDrillInfo);
        savedInstanceState.putSerializable("testInfo", testInfo);
        savedInstanceState.putSerializable("testResult", testResult);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();

        if (this.timerHandler != null && ! this.isFinished) {
            // A zero delay runs the first tick at once, and TimerTickRunnable then reposts itself
            // every TICK_INTERVAL_MS.
            this.timerHandler.postDelayed(this.timerTask, 0);
        }

        this.adManager.resumeBanner();
    }

    @Override
    public void onPause() {

        super.onPause();

        if (this.timerHandler != null && ! this.isFinished) {
            // Removing pending ticks only stops screen updates; the remaining time is computed
            // from startTime, so the test clock keeps running while paused.
            this.timerHandler.removeCallbacks(this.timerTask);
        }

        this.adManager.pauseBanner();
    }

    @Override
    public void onDestroy() {
        this.adManager.destroyBanner();
        super.onDestroy();
    }

}
