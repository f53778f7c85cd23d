/*
 * Holds one lesson row as built by ContentRepository: its subject and submajor names, its lock and
 * favourite state, and its version strings. The defaults apply only to fields the query leaves
 * unset.
 */
package com.evdatix.latihansoalsma.data;

import java.io.Serializable;

public class Lesson implements Serializable 
{
	public String lessonId;
	public String lessonName;
	public String lessonDesc;
	public int param1Value; // decrypted from param1, verified against param2
	public int maxLevel = 5;
	public String ruleId;
	public Boolean isLocked = true;
	public Boolean isFavorite = false;
	public String qaVersion = "0";
	public String lessonVersion = "0";
	public String subjectId;
	public String subjectName;
	public String submajorId;
	public String submajorName;
}
