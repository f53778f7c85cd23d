package com.evdatix.latihansoalsma.data;

import java.io.Serializable;

public class Score implements Serializable {	
	public String code;
	public String name;
    public String description;
    public Integer type;
    public Integer orderIndex;
    public boolean started = false;
	public Integer level = 0;
    public Integer hintCount = 0;
    public Integer timeSpent = 0;
	public boolean finished = false;
	public boolean reviewed = false;
	public Integer correctEasy = 0;
	public Integer correctMedium = 0;
	public Integer correctHard = 0;
	public Integer correctBonus = 0;
	public Integer pointsEasy = 0;
	public Integer pointsMedium = 0;
	public Integer pointsHard = 0;
	/**
	 * locked and archived are package-private and exposed read-only through isLocked and
	 * isArchived.
	 */
	boolean locked = false;
	
	boolean archived = false;
	
	/**
	 * Bonus answers count here, but there is no bonus points field, so getTotalPoints sums three
	 * tiers only.
	 */
	public Integer getTotalAnswers() {
		return correctEasy + correctMedium + correctHard + correctBonus;
	}
	
	public Integer getTotalPoints() {
		return pointsEasy + pointsMedium + pointsHard;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isArchived() {
		return archived;
	}
		
}
