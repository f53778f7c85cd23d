/*
 * Keeps the app's settings in one SharedPreferences store named "FILE_UP001", through the editor
 * and preferences handles inherited from PreferencesBase. Setters call beginEdit, put their values
 * and commit only when their immediately flag is true, and they return this so several writes can
 * share one commit. Several string getters are paired with a setter that stores a default value.
 * Lesson versions live in one "qaver" string that saveQaMap writes and getQaMap parses, and
 * buildVersionJson reads it together with the version keys that setVersions and resetToDefaults
 * write. Favourite lessons are kept in one "#"-joined string, and the device id comes from
 * generateDeviceUuid the first time getUid finds no stored uid.
 */
package com.evdatix.latihansoalsma.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings extends PreferencesBase {

	/**
	 * Every instance names the same preferences store, so all instances read and write one shared
	 * set of keys.
	 */
	public AppSettings(Context context) {
		super(context, "FILE_UP001");
	}
	
	/**
	 * Flattens the map into "name=value" items joined by "#". For example, {bio=010200,
	 * kim=010100} gives "bio=010200#kim=010100" in the map's iteration order. A name or value that
	 * contains "=" or "#" will not split back into the same pair in getQaMap, and a value that is
	 * not a String fails the cast with ClassCastException.
	 */
	private AppSettings saveQaMap(HashMap qaMap, boolean immediately) {
		Set<String> keySet = qaMap.keySet();
		
		ArrayList<String> pairs = new ArrayList<String>();
		for (String name : keySet) {
			String value = (String)qaMap.get(name);
			
			pairs.add(name + "=" + value);
		}

		
		String token = TextCodec.joinList(pairs, "#");
		
		beginEdit();
		editor.putString("qaver", token);
		
		// With immediately false, the new "qaver" stays pending until some later commitEdit.
		if (immediately) commitEdit();
		
		
		return this;
	}
	
	/**
	 * Builds the id only from build properties and the serial, without any stored state, so the
	 * same device always yields the same string and regenerating it after the stored uid is lost
	 * gives the same value back.
	 */
	public static String generateDeviceUuid() {
		
		// "35" followed by one digit per build property, derived from its length
		String devIdShort = "35" +
				                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + 
				                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + 
				                Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + 
				                Build.PRODUCT.length() % 10; 

		String serial = null;
		String uuidStr = null;
		
		try {
			// Reads SERIAL by reflection, so a missing field raises an exception here rather than
			// at link time; any exception, including toString on a null value, switches to the
			// fallback branch.
			serial = android.os.Build.class.getField("SERIAL").get(null).toString();

			// The two 64-bit halves of the UUID are the int hash codes of the digit string and of
			// the serial, sign-extended. The "A-" prefix marks ids built from a real serial.
			uuidStr = "A-" + new java.util.UUID(devIdShort.hashCode(), serial.hashCode()).toString();
			
		} catch (Exception e) 
		{
			// A fixed fallback serial means devices that reach this branch with the same build
			// digits all get the same "B-" id.
			serial = "quizapp.example";
			
			uuidStr = "B-" + new java.util.UUID(devIdShort.hashCode(), serial.hashCode()).toString();
		}
		
		return uuidStr;
	}
	
	public String getChecksumText() {
		String res = preferences.getString("checksumtext", "");
		if (res == "") {
			res = "CHECK:";
			setChecksumText(res, true);
		}
		
 		return res;
	}
	
	public String getRuleLevelSeparator() {
		String res = preferences.getString("rulelevelseparator", "");
		if (res == "") {
			res = "|";
			setRuleLevelSeparator(res, true);
		}
		
 		return res;
	}
	
	public String getRuleInnerSeparator() {
		String res = preferences.getString("ruleinnerseparator", "");
		if (res == "") {
			res = ";";
			setRuleInnerSeparator(res, true);
		}
		
 		return res;
	}

	public String getUrlTestFilePattern() {
		String res = preferences.getString("urltestfilepattern", "");
		if (res == "") {
			res = "http://quizapp.example/app001/getresource.php?mod=test";
			setUrlTestFilePattern(res, true);
		}
		
 		return res;
	}
	
	public String getUrlQuestionFilePattern() {
		String res = preferences.getString("urlquestionfilepattern", "");
		if (res == "") {
			res = "http://quizapp.example/app001/getresource.php?mod=lesson&lessonid=%s";
			setUrlQuestionFilePattern(res, true);
		}
		
 		return res;
	}

	public String getQaFilePattern() {
		String res = preferences.getString("qafilepattern", "");
		if (res == "") {
			res = "q_%s.dat";
			setQaFilePattern(res, true);
		}
		
 		return res;
	}

	public String getQaArchiveFilePattern() {
		String res = preferences.getString("qaarchivefilepattern", "");
		if (res == "") {
			res = "q_%s.zip";
			setQaArchiveFilePattern(res, true);
		}
		
		return res;
	}

	
	public String getUaServerUrl() {
		String res = preferences.getString("uaserverurl", "");
		if (res == "") {
			res = "http://quizapp.example/app001/ua.php";
			setUaServerUrl(res, true);
		}
		
 		return res;
		
	}
	

	public long getUaInterval() {
		// The default is 12 hours in milliseconds: 1000*60*60*12 = 43,200,000, which stays within
		// int range before widening to long.
		long res = preferences.getLong("uainterval", 1000 * 60 * 60 * 12);
		
		return res; 
	}

	public long getUaTimeout() {
		// The default is 30 minutes, 1,800,000 ms.
		long res = preferences.getLong("uatimeout", 1000 * 60 * 30);
		
		return res;
	}
	
	public long getUaSessionMaxInactive() {
		// The default is 2 hours, 7,200,000 ms.
		long res = preferences.getLong("uasessionmaxinactive", 1000 * 60 * 60 * 2);
		
		return res;
	}
	
	public AppSettings setFirstRunStep(int step, boolean immediately) {
		beginEdit();		
		editor.putInt("firstrunstep", step);
		if (immediately) commitEdit();
		
		return this;
	}
	
	/**
	 * Writes all five profile fields together, but only for storageMode 1 or 2. Any other mode
	 * writes nothing and returns null instead of this, so a call chained on the result would throw
	 * NullPointerException. The "appstorage" key is shared with setAppStorage and getAppStorage.
	 */
	public AppSettings setUserProfile(UserProfile userProfile, boolean immediately) {
		AppSettings res = null;
		
		// only storage modes 1 and 2 are accepted
		if (userProfile.storageMode == 2
				|| userProfile.storageMode == 1) {
		
			beginEdit();		
			editor.putInt("appstorage", userProfile.storageMode);
			editor.putBoolean("regleaderboard", userProfile.leaderboardRegistered);
			editor.putString("username", userProfile.username);
			editor.putString("schoolname", userProfile.schoolName);
			editor.putBoolean("nextquestion", userProfile.nextQuestion);
			
			if (immediately) commitEdit();

			res = this;
			
		};
		
		return res;
	}
	
	/**
	 * A null argument leaves the matching stored version unchanged; this is how getLessonVer and
	 * getUprefVer can update only their own key.
	 */
	public AppSettings setVersions(String engineVer, String wrapperVer, String preferenceVer, String lessonVer, boolean immediately) {
		beginEdit();

		if (engineVer != null)
			editor.putString("enginever", engineVer);
		
		if (wrapperVer != null)
			editor.putString("wrapperver", wrapperVer);
		
		if (preferenceVer != null)
			editor.putString("uprefver", preferenceVer);
		
		if (lessonVer != null)
			editor.putString("lessonver", lessonVer);
		
		if (immediately) commitEdit();

		return this;
	}
	
	/**
	 * Reads the whole map, adds or replaces one entry and rewrites the full "qaver" string; an
	 * existing name gets its version overwritten.
	 */
	public AppSettings addQaEntry(String qaName, String qaVersion, boolean immediately) {
		HashMap qaMap = getQaMap();
		qaMap.put(qaName, qaVersion);
		
		return saveQaMap(qaMap, immediately);
	}
	
	public AppSettings setUid(String uid, boolean immediately) {
		beginEdit();
		
		editor.putString("uid", uid);
		
		if (immediately) commitEdit();

		return this;
	}
	
	/**
	 * Stores each entry as a string under its own key, so the map can overwrite any setting of
	 * this class, including "qaver" or "uid". Keys that are stored but absent from the map stay as
	 * they are.
	 */
	public AppSettings setPreferenceMap(HashMap map,
			boolean immediately) {
		beginEdit();
		
		Set<String> keySet = map.keySet();
		
		for (String string : keySet) {
			editor.putString(string, (String)map.get(string));
		}
		
		if (immediately) commitEdit();

		return this;
	}
	
	public boolean isFirstRun() {
		// Reads true until a setFirstRun(false, ...) write has been committed.
		return (preferences.getBoolean("firstrun", true));
	}
	
	public int getFirstRunStep() {
	    return (preferences.getInt("firstrunstep", 0));
	}
	
	public AppSettings setFirstRun(boolean value, boolean immediately) {
		beginEdit();		
		editor.putBoolean("firstrun", value);
		
		if (immediately) commitEdit();
		
		return this;
	}
	
	/**
	 * Session timestamps always commit at once, unlike most setters.
	 */
	public void setSessionStart(long dtm) {
		beginEdit();		
		editor.putLong("sessionstartdtm", dtm);
		
		commitEdit();
	}
	
	public void setSessionActivity(long dtm) {
		beginEdit();		
		editor.putLong("sessionactivitydtm", dtm);
		
		commitEdit();
	}
	
	/**
	 * Uses the same 1-or-2 rule as setUserProfile: any other value changes nothing and returns
	 * null.
	 */
	public AppSettings setAppStorage(int location, boolean immediately) {
		AppSettings res = null;
		
		if (location == 2
			|| location == 1) {
		
			beginEdit();		
			editor.putInt("appstorage", location);
			
			if (immediately) commitEdit();

			res = this;
			
		};
		
		return res;
	}
	
	/**
	 * Appends without checking for duplicates, so adding "a" twice stores "a#a";
	 * getFavoriteLessons collapses the repeats because it returns a set. The activity log call
	 * runs even when the edit is not yet committed.
	 */
	public AppSettings addFavoriteLesson(String lessonId, boolean immediately) {
		String favLessons = preferences.getString("favlessons", null);
		
		if (favLessons == null) {
			favLessons = lessonId;
		} else {
			favLessons += "#" + lessonId;
			
		};
		
		beginEdit();		
		editor.putString("favlessons", favLessons);
		
		if (immediately) commitEdit();

		UserActivityManager.logActivity(context, 51,
                1, 1, lessonId, "", "", "");
		
		return this;
	}
	
	/**
	 * Restores the versions, file names, separators, URLs and timings, and always commits. The
	 * uid, favourites, first-run state and user profile keys are left untouched. The "ori" keys
	 * and the current keys get the same version, and "qaver" is emptied so that getQaMap then
	 * returns an empty map.
	 */
	public AppSettings resetToDefaults() {
		beginEdit();
		
		editor.putString("orienginever", "010000");
		editor.putString("oriwrapperver", "010000");
		editor.putString("oriuprefver", "010000");
		editor.putString("orilessonver", "010000");
		
		editor.putString("enginever", "010000");
		editor.putString("wrapperver", "010000");
		editor.putString("uprefver", "010000");
		editor.putString("lessonver", "010000");
		editor.putString("qaver", "");
		editor.putString("email", "info2014@www.quizapp.example");
		editor.putString("lessonfilename", "app001.dat");
		editor.putString("testarchivefilename", "app001.zip");
		editor.putString("checksumtext", "CHECK:");
		editor.putString("rulelevelseparator", "|");
		editor.putString("ruleinnerseparator", ";");
		editor.putString("urltestfilepattern", "http://quizapp.example/app001/getresource.php?mod=test");
		editor.putString("urlquestionfilepattern", "http://quizapp.example/app001/getresource.php?mod=lesson&lessonid=%s");
		editor.putString("qafilepattern", "q_%s.dat");
		editor.putString("qaarchivefilepattern", "q_%s.zip");
		editor.putString("uaserverurl", "http://quizapp.example/app001/ua.php");
		editor.putLong("uainterval", 1000 * 60 * 60 * 12);
		editor.putLong("uasessionmaxinactive", 1000 * 60 * 60 * 2);
		editor.putLong("uatimeout", 1000 * 60 * 30);
		
		commitEdit();
			
		return this;
	}
	
	/**
	 * Rebuilds the string from the set of favourites, so every copy of lessonId is removed, and
	 * the remaining ids come back in HashSet order rather than insertion order. When no list was
	 * stored, an empty string is written, which getFavoriteLessons reads as an empty set.
	 */
	public AppSettings removeFavoriteLesson(String lessonId, boolean immediately) {
		String favLessons = preferences.getString("favlessons", null);
		
		if (favLessons == null) {
			favLessons = "";
		} else {
			HashSet favs = getFavoriteLessons();
			favs.remove(lessonId);
			
			favLessons = TextCodec.joinArray(favs.toArray(), "#");
			
		};
		
		beginEdit();		
		editor.putString("favlessons", favLessons);
		
		if (immediately) commitEdit();

		UserActivityManager.logActivity(context, 52,
                1, 1, lessonId, "", "", "");

		
		return this;
	}
	
	/**
	 * Clears only these two flags, leaving the username, school name and storage mode in place,
	 * and commits at once.
	 */
	public AppSettings clearRegistrationFlags() {
		beginEdit();		
		editor.putBoolean("regleaderboard", false);
		editor.putBoolean("nextquestion", false);


		commitEdit();
		
		return this;
	}
	

	public AppSettings setEmail(String email, boolean immediately) {
		beginEdit();		
		editor.putString("email", email);
		
		if (immediately) commitEdit();

		
		return this;
	}
	
	
	public AppSettings setLessonFileName(String fileName, boolean immediately) {
		beginEdit();		
		editor.putString("lessonfilename", fileName);
		
		if (immediately) commitEdit();

		
		return this;
	}
	
	
	/**
	 * Parses "qaver" back into a map. Items that do not tokenize into exactly two parts are
	 * dropped, a missing or empty "qaver" gives an empty map, and a name that appears twice keeps
	 * its last value.
	 */
	public HashMap getQaMap() {
		
		HashMap res = new HashMap();
		
		String token = preferences.getString("qaver", "");
		
		if (!token.equals("")) {
			ArrayList<String> qaList = TextCodec.tokenize(token, "#");
			
			for (String item : qaList) {
				ArrayList<String> qaItem = TextCodec.tokenize(item, "=");
				
				if (qaItem.size() != 2) continue;
				
				res.put(qaItem.get(0), qaItem.get(1));
			}
		}
		
		return res;
	}
	
	
	
	
	public AppSettings setTestArchiveFileName(String fileName, boolean immediately) {
		beginEdit();		
		editor.putString("testarchivefilename", fileName);
		
		if (immediately) commitEdit();

		
		return this;
	}
	
	
	
	
	public String getLessonVer() {
		String lessonVer = preferences.getString("lessonver", "");
		
		if (lessonVer == "") {
			lessonVer = "010000";
			setVersions(null, null, null, lessonVer, true);
		}
		
		return lessonVer;
	}
	
	public AppSettings setChecksumText(String checksum, boolean immediately) {
		beginEdit();		
		editor.putString("checksumtext", checksum);
		
		if (immediately) commitEdit();

		
		return this;
	}
	

	
	public String getUprefVer() {
		String uprefVer = preferences.getString("uprefver", "");
		
		if (uprefVer == "") {
			uprefVer = "010000";
			setVersions(null, null, uprefVer, null, true);
		}
		
		return uprefVer;
	}
	
	
	
	
	public AppSettings setRuleLevelSeparator(String sep, boolean immediately) {
		beginEdit();		
		editor.putString("rulelevelseparator", sep);
		
		if (immediately) commitEdit();

		
		return this;
	}
	
	/**
	 * Produces
	 * {"ver":{"oeng","eng","owrp","wrp","oupr","upr","otes","tes","lessons":{name:version,...}}},
	 * where the "o" names carry the "ori" keys. Any version key that was never written appears as
	 * "".
	 */
	public JSONObject buildVersionJson() {
		JSONObject res = new JSONObject();
		
		JSONObject ver = new JSONObject();
		JSONObject lessons = new JSONObject();
		
		try {
			ver.put("oeng", preferences.getString("orienginever", ""));
			ver.put("eng", preferences.getString("enginever", ""));
			ver.put("owrp", preferences.getString("oriwrapperver", ""));
			ver.put("wrp", preferences.getString("wrapperver", ""));
			ver.put("oupr", preferences.getString("oriuprefver", ""));
			ver.put("upr", preferences.getString("uprefver", ""));
			ver.put("otes", preferences.getString("orilessonver", ""));
			ver.put("tes", preferences.getString("lessonver", ""));
			
			HashMap qaMap = getQaMap();
			Set keySet = qaMap.keySet();
			
			for (Object object : keySet) {
				String name = (String) object;
				lessons.put(name, qaMap.get(name));
			}
			
			ver.put("lessons", lessons);
			
			res.put("ver", ver);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	
	
	public AppSettings setRuleInnerSeparator(String sep, boolean immediately) {
		beginEdit();		
		editor.putString("ruleinnerseparator", sep);
		
		if (immediately) commitEdit();

		
		return this;
	}
	
	

	public AppSettings setUrlTestFilePattern(String pattern, boolean immediately) {
		beginEdit();		
		editor.putString("urltestfilepattern", pattern);
		
		if (immediately) commitEdit();

		
		return this;
	}
	
	
	public AppSettings setUrlQuestionFilePattern(String pattern, boolean immediately) {
		beginEdit();		
		editor.putString("urlquestionfilepattern", pattern);
		
		if (immediately) commitEdit();

		
		return this;
	}
	
	
	/**
	 * The first call generates an id and commits it; later calls return the stored value.
	 */
	public String getUid() {
		String uid = preferences.getString("uid", "");
		
		if (uid == "") {
			uid = generateDeviceUuid();
			
			setUid(uid, true);

		}
		
		return uid;
	}
	
	
	
	public AppSettings setQaFilePattern(String pattern, boolean immediately) {
		beginEdit();		
		editor.putString("qafilepattern", pattern);
		
		if (immediately) commitEdit();

		
		return this;
	}
	
	
	public AppSettings setQaArchiveFilePattern(String pattern, boolean immediately) {
		beginEdit();		
		editor.putString("qaarchivefilepattern", pattern);
		
		if (immediately) commitEdit();

		
		return this;
	}
	
	/**
	 * Splits on "#" with StringTokenizer, which skips empty tokens, so "a##b" gives {a, b}. A
	 * missing key gives an empty set.
	 */
	public HashSet getFavoriteLessons() {
		String favLessons = preferences.getString("favlessons", null);
		
		HashSet res = new HashSet();
		
		if (favLessons != null) {
			StringTokenizer stringTokenizer = new StringTokenizer(favLessons, "#");
			
			while (stringTokenizer.hasMoreTokens()) {
				res.add(stringTokenizer.nextToken());
			} 
		}
		
		return res;
	}
	
	public AppSettings setUaServerUrl(String urlServer, boolean immediately) {
		beginEdit();		
		editor.putString("uaserverurl", urlServer);
		
		if (immediately) commitEdit();

		
		return this;
	}
	
	/**
	 * Maps the -1 "unset" default to null, so callers can tell that no storage choice was made
	 * apart from modes 1 and 2.
	 */
	public Integer getAppStorage() {
		Integer res = preferences.getInt("appstorage", -1);
		
		if (res == -1) res = null;
		
		return res;
	}
	
	public String getEncodedEmail() {
		String res = preferences.getString("email", "");
		
		if (res == "") {
			res = "info2014@www.quizapp.example";
			setEmail(res, true);
		}
		
		res = res.replaceAll("www[.]", "");
		res = res.replaceAll("o", "0");
		res = res.replaceAll("e", "3");
				
		return Base64.encodeToString(res.getBytes(), Base64.DEFAULT).trim();
	}
	
	public long getLogDtm() {
		// A value of -1 means touchLogDtm has never run.
		long dtm = preferences.getLong("logdtm", -1);
		
		return dtm;
	}
	
	/**
	 * Stores the current wall-clock time in milliseconds and commits at once.
	 */
	public void touchLogDtm() {
		beginEdit();

		long dtm = System.currentTimeMillis();
		
		editor.putLong("logdtm", dtm);
		
		commitEdit();
	}
	
	
	public long getRunLogDtm() {
		long logdtm = preferences.getLong("runlogdtm", -1);
		
		return logdtm;
	}
	
	public void touchRunLogDtm() {
		beginEdit();

		long dtm = System.currentTimeMillis();
		
		editor.putLong("runlogdtm", dtm);
		
		commitEdit();
	}
	
	/**
	 * Removing the key makes getRunLogDtm return -1 again.
	 */
	public void clearRunLogDtm() {
		beginEdit();

		editor.remove("runlogdtm");
		
		commitEdit();
	}
	
	public boolean isNextQuestion() {
		return preferences.getBoolean("nextquestion", false);
	}
	
	/**
	 * Reverses setUserProfile: storageMode is -1 when nothing was saved, and the strings default
	 * to "" rather than null.
	 */
	public UserProfile getUserProfile() {
		
	   UserProfile userProfile = new UserProfile();
	   
	   userProfile.storageMode = preferences.getInt("appstorage", -1);
	   userProfile.leaderboardRegistered = preferences.getBoolean("regleaderboard", false);
	   userProfile.username = preferences.getString("username", "");
	   userProfile.schoolName = preferences.getString("schoolname", "");
	   userProfile.nextQuestion = preferences.getBoolean("nextquestion", false);
		
		return userProfile;
	}
	
	public long getSessionStart() {
		// Opens the store by name through the context in private mode, not through the inherited
		// preferences field. A result of 0 means no session start was stored.
		SharedPreferences vPrefs = context.getSharedPreferences("FILE_UP001", Context.MODE_PRIVATE);
		
		return vPrefs.getLong("sessionstartdtm", 0l);
	}
	
	public long getSessionActivity() {
		// Returns 0 when no activity time has been stored.
		SharedPreferences vPrefs = context.getSharedPreferences("FILE_UP001", Context.MODE_PRIVATE);
		
		return vPrefs.getLong("sessionactivitydtm", 0l);
	}
	
	public String getLessonFileName() {
		String res = preferences.getString("lessonfilename", "");
		
		if (res == "") {
			res = "app001.dat";
			setLessonFileName(res, true);
		}
		
		return res;
	}
	
	public String getTestArchiveFileName() {
		String res = preferences.getString("testarchivefilename", "");
		
		if (res == "") {
			res = "app001.zip";
			setTestArchiveFileName(res, true);
		}
		
		return res;
	}
	
}
