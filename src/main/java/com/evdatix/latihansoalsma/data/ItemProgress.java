/*
 * Serializable progress for one drill type: the passed and unlocked levels, plus a bit set where
 * flag n is bit 2^n. flags must be set before either method is called, because the Integer is
 * unboxed.
 */
package com.evdatix.latihansoalsma.data;

import java.io.Serializable;

public class ItemProgress implements Serializable {
	public String drillType;
	public Integer passedLevel;
	public Integer unlockedLevel;

	public Integer flags;

	/**
	 * Clearing ANDs with 63 minus the bit, so any bits above 2^5 are dropped too. For example,
	 * flags 5 cleared at flag 0 gives 5 & 62 = 4.
	 */
	public void setFlag(int flag, boolean value) {
		if (value)
			flags = flags | (int) Math.pow(2, flag);
		else
			flags = flags & ((int) Math.pow(2, 2 * 3) - 1 - (int) Math.pow(2, flag));
	}
	
	public boolean isFlagSet(int flag) {
		int result = flags & (int) Math.pow(2, flag);
		return result != 0;
	}
	
}
