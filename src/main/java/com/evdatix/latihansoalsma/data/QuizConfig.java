package com.evdatix.latihansoalsma.data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One quiz definition. levelCounts decides how many questions loadQuiz draws per level.
 */
public class QuizConfig implements Serializable {
	public String drillType;			// drill type
	public String lessonName;			// lesson name
	public String lessonId;				// lesson id, also the key of its question file
	public Integer level;				// level number
	public Integer numQuestions;		// number of questions

	// map from level to question count
	public HashMap<Integer, Integer> levelCounts = new HashMap<Integer, Integer>();

	public Integer targetNumQuestions;	// target number of questions
	public Integer timeLimit;			// drill time limit, in seconds
	public Integer questionTime;		// time per question
	public Integer targetScoreMill;		// target score, per thousand
    public Integer targetTime;			// target time, in seconds

	public Integer targetCorrect;		// target number of correct answers

}
