/*
 * Holds one user's storage mode, leaderboard flag, username, school name and next-question flag as
 * public fields that AppSettings reads and writes. It can render them as one "|"-separated line
 * and compare two profiles field by field.
 */
package com.evdatix.latihansoalsma.data;

import java.io.Serializable;

public class UserProfile implements Serializable {

	public int storageMode;
	public boolean leaderboardRegistered;
	public String username;
	public String schoolName;
	public boolean nextQuestion;

	
	public UserProfile() {
		
	}
	
	/**
	 * For example, mode 1, registered, "ana", "sma1" and no next question give "1|1|ana|sma1|0". A
	 * null name prints as "null", and a "|" inside a name makes the fields ambiguous.
	 */
	public String serialize() {
		String res = "";
		
		res = String.format("%s|%s|%s|%s|%s", 
			String.valueOf(this.storageMode),
		    (this.leaderboardRegistered ? "1" : "0"),
		    this.username,
		    this.schoolName,
		    (this.nextQuestion ? "1" : "0"));
		
		return res;
	}
	
	public boolean isSameAs(UserProfile profile) {
		boolean res = false;
		
		if (profile != null) {
		
			// Compares strings in a null-safe way: two nulls match, while a null and a non-null
			// never do.
			res = (this.storageMode == profile.storageMode
					&& this.leaderboardRegistered == profile.leaderboardRegistered 
					&& (this.username != null || profile.username == null)
					&& (this.schoolName != null || profile.schoolName == null)
					&& (this.username == null || this.username.equals(profile.username))
					&& (this.schoolName == null || this.schoolName.equals(profile.schoolName))
					&& this.nextQuestion == profile.nextQuestion
				);
		
		}
		
		return res;
	}
	
}
