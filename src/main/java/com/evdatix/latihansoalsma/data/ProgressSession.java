package com.evdatix.latihansoalsma.data;

import java.io.Serializable;
import java.util.HashMap;

public class ProgressSession implements Serializable {
	public Lesson user;
	public Integer score = 0;
	public Integer attempts = 0;
	/**
	 * A raw HashMap, so keys and values are untyped and readers must cast.
	 */
	public HashMap results = new HashMap();

}
