package com.evdatix.latihansoalsma.data;

import java.io.Serializable;
import java.util.HashMap;

public class LevelGroup implements Serializable {
	public String code;
	public String name;
	public String description;
	
	/**
	 * Quiz configs keyed by level number, looked up by Subject2.getLevelConfig.
	 */
	public HashMap<Integer, QuizConfig> levels = new HashMap<Integer, QuizConfig>();
}
