/*
 * Serializable rule set of a lesson that groups DrillRule entries by a string key. getLevelConfig
 * reaches one level's QuizConfig in two map lookups.
 */
package com.evdatix.latihansoalsma.data;

import java.io.Serializable;
import java.util.HashMap;

public class LessonRules implements Serializable {
	public String ruleId;
	public String ruleName;
	public String ruleDescription;
	public String lessonId;
	public String lessonName;
	public HashMap<String, DrillRule> drills = new HashMap<String, DrillRule>();
	
	/**
	 * Returns null for a null group, a null or negative level, an unknown group, or a level the
	 * group lacks.
	 */
	public QuizConfig getLevelConfig(String group, Integer level) {
		// Level 0 passes this check; only negative levels are refused.
		if (group == null || level == null || level < 0)
			return null;

		DrillRule levelGroup = drills.get(group);
		if (levelGroup == null)
			return null;
		
		return levelGroup.levels.get(level);
	}
	
}
