package com.evdatix.latihansoalsma.data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One quiz definition. levelCounts decides how many questions loadQuiz draws per level.
 */
public class QuizConfig implements Serializable {
	public String code;					// quiz code
	public String name;					// quiz name
	public String fileName;				// quiz file
	public Integer minLevel;			// minimum level
	public Integer maxLevel;			// maximum level

	// map from level to question count
	public HashMap<Integer, Integer> levelCounts = new HashMap<Integer, Integer>();

	public Integer totalQuestions;		// total questions in this quiz
	public Integer timeLimit;			// quiz time limit
	public Integer passingScore;		// MIN score to pass
	public Integer groupCount;
    public Integer level;

	public Integer orderIndex;

}
