/*
 * Serializable holder for a lesson, its coins and points (both start at zero), and an untyped map
 * of results.
 */
package com.evdatix.latihansoalsma.data;

import java.io.Serializable;
import java.util.HashMap;

public class ProgressSession implements Serializable {
	public Lesson lesson;
	public Integer coins = 0;
	public Integer points = 0;
	public HashMap results = new HashMap();

}
