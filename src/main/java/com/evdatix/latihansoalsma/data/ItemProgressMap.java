/*
 * Keeps one ItemProgress per drill type for a lesson. put creates the entry on first use,
 * overwrites its levels and flags on later calls, and returns the map for chaining. The getters
 * answer 0 for a drill type that has no entry.
 */
package com.evdatix.latihansoalsma.data;

import java.io.Serializable;
import java.util.HashMap;

public class ItemProgressMap implements Serializable {
	public Lesson session;
	public HashMap<String, ItemProgress> items = new HashMap<String, ItemProgress>();

	public ItemProgressMap() {
		
	}
	
	public ItemProgressMap(Lesson session) {
		this.session = session;
	}
	
	/**
	 * Repeated calls for one drill type reuse the same ItemProgress object, so references held
	 * elsewhere see the new values.
	 */
	public ItemProgressMap put(String drillType, Integer passedLevel, Integer unlockedLevel, Integer flags) {
		ItemProgress progress = items.get(drillType);
		if (progress == null) {
			progress = new ItemProgress();
			progress.drillType = drillType;
			items.put(drillType, progress);
		}
		
		progress.passedLevel = passedLevel;
		progress.unlockedLevel = unlockedLevel;
		progress.flags = flags;
		
		return this;
	}
	
	/**
	 * An unknown drill type gives 0. A known one with a null level gives null.
	 */
	public Integer getPassedLevel(String drillType) {
		ItemProgress progress = items.get(drillType);
		if (progress == null)
			return 0;
		
		return progress.passedLevel;
	}
	
	/**
	 * Follows the same rule as getPassedLevel: an unknown drill type gives 0, and a stored null
	 * level gives null.
	 */
	public Integer getUnlockedLevel(String drillType) {
		ItemProgress progress = items.get(drillType);
		if (progress == null)
			return 0;
		
		return progress.unlockedLevel;
	}

}
