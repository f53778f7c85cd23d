/*
 * Serializable result of one drill attempt: answer counts, time spent, pass and level-up outcomes,
 * and separate coin and point rewards that the getters add up. locked and archived are
 * package-private and are exposed read-only through isLocked and isArchived.
 */
package com.evdatix.latihansoalsma.data;

import java.io.Serializable;

public class Score implements Serializable {	
	public String code;
	public String lessonId;
    public String drillType;
    public Integer type;
    public Integer passedLevel;
    public boolean passed = false;
	public Integer answeredCount = 0;
    public Integer correctCount = 0;
    public Integer timeSpent = 0;
	public boolean levelUp = false;
	public boolean lessonCompleted = false;
	public Integer scoreCoins = 0;
	public Integer timeCoins = 0;
	public Integer perfectCoins = 0;
	public Integer levelUpCoins = 0;
	public Integer perfectPoints = 0;
	public Integer levelUpPoints = 0;
	public Integer lessonCompletedPoints = 0;
	boolean locked = false;
	
	boolean archived = false;
	
	/**
	 * Coins come from four rewards and points from three: there are no score or time points.
	 */
	public Integer getTotalCoins() {
		// Every reward starts at 0, so an untouched score totals 0; a reward set to null would
		// throw when unboxed.
		return scoreCoins + timeCoins + perfectCoins + levelUpCoins;
	}
	
	public Integer getTotalPoints() {
		return perfectPoints + levelUpPoints + lessonCompletedPoints;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isArchived() {
		return archived;
	}
		
}
