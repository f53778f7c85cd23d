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
	 * Creates the entry on first use, otherwise overwrites all three values. Returns this so calls
	 * can be chained.
	 */
	public ItemProgressMap put(String key, Integer correct, Integer attempted, Integer flags) {
		ItemProgress progress = items.get(key);
		if (progress == null) {
			progress = new ItemProgress();
			progress.key = key;
			items.put(key, progress);
		}
		
		progress.correct = correct;
		progress.attempted = attempted;
		progress.flags = flags;
		
		return this;
	}
	
	/**
	 * An unknown key gives 0. A known key with a null count gives null.
	 */
	public Integer getCorrect(String key) {
		ItemProgress progress = items.get(key);
		if (progress == null)
			return 0;
		
		return progress.correct;
	}
	
	public Integer getAttempted(String key) {
		ItemProgress progress = items.get(key);
		if (progress == null)
			return 0;
		
		return progress.attempted;
	}

}
