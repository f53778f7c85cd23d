/*
 * Holds one submajor row; param1Value becomes Integer.MAX_VALUE when its check fails.
 */
package com.evdatix.latihansoalsma.data;

import java.io.Serializable;

public class Submajor implements Serializable 
{
	public String submajorId;
	public String submajorName;
	public String submajorDesc;
	public int param1Value; // decrypted from param1, verified against param2
	public Boolean isLocked = true;
}
