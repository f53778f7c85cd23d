/*
 * Serializable rule for one drill type of a lesson, holding its quiz config for each level.
 */
package com.evdatix.latihansoalsma.data;

import java.io.Serializable;
import java.util.HashMap;

public class DrillRule implements Serializable {
	public String lessonId;
	public String lessonName;
	public String drillType;
	
	/**
	 * Quiz configs keyed by level number, looked up by LessonRules.getLevelConfig.
	 */
	public HashMap<Integer, QuizConfig> levels = new HashMap<Integer, QuizConfig>();
}
