package com.evdatix.latihansoalsma.data;

import java.io.Serializable;
import java.util.HashMap;

public class Subject2 implements Serializable {
	public String code;
	public String name;
	public String description;
	public String icon;
	public String color;
	public HashMap<String, LevelGroup> groups = new HashMap<String, LevelGroup>();
	
	/**
	 * Returns null for a null group, a null or negative level, an unknown group, or a level the
	 * group lacks.
	 */
	public QuizConfig getLevelConfig(String group, Integer level) {
		if (group == null || level == null || level < 0)
			return null;

		LevelGroup levelGroup = groups.get(group);
		if (levelGroup == null)
			return null;
		
		return levelGroup.levels.get(level);
	}
	
}
