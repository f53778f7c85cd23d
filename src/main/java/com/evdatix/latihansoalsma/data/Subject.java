/*
 * Holds one subject row as read by ContentRepository, with its submajor and a lock flag that
 * starts locked.
 */
package com.evdatix.latihansoalsma.data;

import java.io.Serializable;

public class Subject implements Serializable 
{
	public String subjectId;
	public String subjectName;
	public String subjectDesc;
	public int param1Value; // decrypted from param1, verified against param2
	public Boolean isLocked = true;
	public String submajorId;
	public String submajorName;
}
