/*
 * Keeps a learner's coins, points, bought, unlocked and used lists, and per-drill level progress
 * as encrypted strings in preferences, and records every scored quiz as a row in the "tr" table of
 * fsys001.dat under the storage root. recordAttempt is the main path: evaluateTest scores a
 * finished CarouselState against a QuizConfig and the lesson's ItemProgressMap, saveSessionRecord
 * inserts the row, updateLessonLevels raises levels through saveLevels, and the coin and point
 * rewards are added. loadLessonRules reads rule rows from the content database, checks each
 * against a signature string and expands them into per-level QuizConfig entries. exportRecordsJson
 * turns pending rows into JSON and remembers their ids in a static list, which flagRecords later
 * uses to re-flag those rows, so the export has to come first. Progress is one ";", ":", "|" and
 * "@" delimited string, written by serializeProgress and read back by loadProgress and
 * buildLessonProgress.
 */
package com.evdatix.latihansoalsma.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdatix.latihansoalsma.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The preferences and editor fields and beginEdit/commitEdit come from PreferencesBase, and the
 * constructor hands it the name FILE_SC001, so every instance reads and writes the same stored
 * values.
 */
public class ScoreManager extends PreferencesBase {

	/**
	 * Static, so it is shared by all instances. exportRecordsJson replaces it with the ids of the
	 * rows it exported, and clears it on a JSON failure. It stays null until the first export, and
	 * in that state flagRecords returns false without touching the database.
	 */
	private static ArrayList pendingIds;

	/**
	 * Maps each drill letter to its display name from string resources.
	 */
	public final HashMap drillNames = new HashMap();

	/**
	 * The four drill keys. resetLesson and updateLessonLevels pass their ItemProgress arrays to
	 * saveLevels in this same order.
	 */
	public static final String[] drillTypes = new String[] { "B", "C", "A", "T" };

	/**
	 * A reward of -1 means the reward equals the level number played (carouselState.level)
	 * instead of a fixed amount.
	 */
	private static int scoreCoinReward = -1;

	/**
	 * Paid instead of scoreCoinReward when the pass also beat a positive target time. The -1 rule
	 * is the same as for scoreCoinReward, so a level 3 pass in time earns 3 coins.
	 */
	private static int timeCoinReward = -1;

	/**
	 * Fixed coins for a run with every question correct in any drill except "A", on top of the
	 * score or time coins.
	 */
	private static int perfectCoinReward = 1;

	/**
	 * Coins for a pass at a level above the drill's passed level. At -1 this equals the level
	 * number.
	 */
	private static int levelUpCoinReward = -1;

	/**
	 * Points for the first perfect run at a level. updateLessonLevels then sets that level's flag,
	 * so replays earn no more.
	 */
	private static int perfectPointReward = 1;

	/**
	 * Points for a level-up. At -1 this equals the level number, just like levelUpCoinReward.
	 */
	private static int levelUpPointReward = -1;

	/**
	 * This is multiplied by the lesson's maxLevel to give the completion reward in evaluateTest.
	 */
	private static int lessonCompletedPointFactor = 20;

	/**
	 * Coins payCoinCost takes once per Score. getCoinCost exposes the same value.
	 */
	private static int attemptCoinCost = 1;

	/**
	 * A negative value makes getAttemptCost scale with the level: the cost is -pointCostRate times
	 * the level, so -1 at level 4 costs 4 coins. Zero or a positive value is a flat cost.
	 */
	private static int pointCostRate = -1;

	/**
	 * Used by loadLessons and getLessonsBySubjectId. Other methods create their own
	 * ContentRepository each time.
	 */
	private ContentRepository lessonRepository;

	/**
	 * Builds a throwaway ScoreManager and writes the current totals into the two toolbar TextViews
	 * found under scoreToolbarLayout. The view must contain that layout. Reading the totals can
	 * store first-time starting values, because getCoins and getPoints write when nothing is
	 * stored yet.
	 */
	public static void refreshToolbar(Context context, View view) {
		ScoreManager scoreManager = new ScoreManager(context);
		ViewGroup relativeLayout = (ViewGroup) view
				.findViewById(R.id.scoreToolbarLayout);
		TextView textViewToolbarCoin = (TextView) relativeLayout
				.findViewById(R.id.textViewToolbarCoin);
		TextView textViewToolbarPoint = (TextView) relativeLayout
				.findViewById(R.id.textViewToolbarPoint);
		textViewToolbarCoin.setText(String.valueOf(scoreManager.getCoins()));
		textViewToolbarPoint.setText(String.valueOf(scoreManager.getPoints()));
	}

	/**
	 * Used for resources, AppSettings, ContentRepository, storage paths and activity logging
	 * throughout the class.
	 */
	public Context context2;

	/**
	 * The drill name map is filled only when empty, and each new instance starts with an empty
	 * map.
	 */
	public ScoreManager(Context context2) {
		super(context2, "FILE_SC001");
		this.context2 = context2;
		lessonRepository = new ContentRepository(context2);
		// drillNames is an instance field, so this runs for every new instance.
		if (drillNames.size() == 0) {
			drillNames.put("B",
					context2.getString(R.string.DRILL_NAME_BENAR));
			drillNames.put("C",
					context2.getString(R.string.DRILL_NAME_CEPAT));
			drillNames.put("A",
					context2.getString(R.string.DRILL_NAME_AKURAT));
			drillNames.put("T",
					context2.getString(R.string.DRILL_NAME_TAHAN));
		}
	}

	/**
	 * Inserts one history row into "tr" with every score component broken out. Any exception,
	 * including a failed open, is caught and dropped, so recordAttempt carries on and that attempt
	 * simply has no row.
	 */
	private void saveSessionRecord(QuizConfig quizConfig,
			CarouselState carouselState, Score score) {
		try {
			String timestamp;
			ContentValues contentValues;
			ArrayList arrayList = new ArrayList();
			for (LessonInfo lessonInfo : carouselState.questions) {
				// adetail holds one "id:1" or "id:0" per question joined by "#", where 1 means the
				// selected answer equals the answer key. For example: "p1:1#p2:0".
				arrayList
						.add(new StringBuilder(
								String.valueOf(lessonInfo.questionId))
								.append(":")
								.append(lessonInfo.answerKey.equals(lessonInfo.selectedAnswer) ? "1"
										: "0").toString());
			}
			// With three questions where only the second is right, this gives "q1:0#q2:1#q3:0" for
			// ids q1 to q3.
			String join = TextCodec.joinList(arrayList, "#");
			// The same history file that loadSummaries, flagRecords and exportRecordsJson open,
			// opened read-write here because this method inserts.
			SQLiteDatabase openDatabase = SQLiteDatabase
					.openDatabase(
							new StringBuilder(String.valueOf(StoragePaths.getStorageRoot(context2)))
							.append(File.separator)
							.append("fsys001.dat").toString(), null,
							SQLiteDatabase.OPEN_READWRITE);

			contentValues = new ContentValues();

			// The row time is the quiz start, not the end. The elapsed seconds go separately into
			// atime.
			timestamp = TimeUtils.formatTimestamp(carouselState.startTime.getTimeInMillis(), null);

			contentValues.put("tdtm",
					timestamp);
			contentValues.put("lessonid", carouselState.lessonId);
			contentValues.put("dtype", carouselState.drillType);
			contentValues.put("tlevel",
					carouselState.level);
			// A flag of 1 marks the row as not yet exported. exportRecordsJson selects trflag=1,
			// and flagRecords sets the exported rows to 2 by default.
			contentValues.put("trflag",
					Integer.valueOf(1));
			contentValues.put("qcount",
					carouselState.questionCount);
			contentValues.put("targetcorrect",
					quizConfig.targetCorrect);
			contentValues.put("acount",
					score.answeredCount);
			contentValues.put("acorrectcount",
					score.correctCount);
			contentValues.put("targettime", quizConfig.targetTime);
			contentValues.put("atime", score.timeSpent);
			contentValues.put("adetail", join);
			contentValues.put("passed", score.passed ? 1 : 0);
			// coin and point hold the totals and the columns after them hold the breakdown.
			// loadSummaries later sums coin, point and perfp over passed rows.
			contentValues.put("coin",
					score.getTotalCoins());
			contentValues.put("point",
					score.getTotalPoints());
			contentValues.put("dlup", score.levelUp ? 1
					: 0);
			contentValues.put("lcomp", score.lessonCompleted ? 1
					: 0);
			contentValues.put("scorec",
					score.scoreCoins);
			contentValues.put("timec",
					score.timeCoins);
			contentValues.put("perfc",
					score.perfectCoins);
			contentValues.put("dlupc",
					score.levelUpCoins);
			contentValues.put("perfp",
					score.perfectPoints);
			contentValues.put("dlupp",
					score.levelUpPoints);
			contentValues.put("lcompp",
					score.lessonCompletedPoints);

			openDatabase.insert("tr", null, contentValues);
			openDatabase.close();
		} catch (Exception e) {
		}

	}

	/**
	 * This applies a passing score to stored level progress. It only acts when score.passedLevel is
	 * set and the level played is unlocked and at most one above the highest passed level. It
	 * returns true in that case even if nothing changed, and writes only when something did.
	 */
	private boolean updateLessonLevels(ItemProgressMap sessionProgress,
			Score score, boolean force) {
		if (score.passedLevel != null) {
			ItemProgress itemProgress = sessionProgress.items
					.get(score.drillType);
			// Repeats the level window that evaluateTest already enforces, so a score built for
			// another progress state cannot move levels.
			if (score.passedLevel.intValue() <= itemProgress.unlockedLevel
					.intValue()
					&& score.passedLevel.intValue() <= itemProgress.passedLevel
							.intValue() + 1) {
				boolean updated = false;

				// All four drills are fetched because saveLevels is handed the full set in B, C,
				// A, T order, even when only one changed.
				ItemProgress itemProgressB = sessionProgress.items
						.get("B");
				ItemProgress itemProgressC = sessionProgress.items
						.get("C");
				ItemProgress itemProgressA = sessionProgress.items
						.get("A");
				ItemProgress itemProgressT = sessionProgress.items
						.get("T");
				// passedLevel only ever rises, so replaying a lower level cannot lower it.
				if (itemProgress.passedLevel.intValue() < score.passedLevel
						.intValue()) {
					itemProgress.passedLevel = score.passedLevel;
					updated = true;
				}
				// Every drill is checked, not just the one played, because a rise in B's passed
				// level can free another drill's next level.
				Iterator it = sessionProgress.items.values().iterator();
				while (it.hasNext()) {
					ItemProgress curItemProgress = (ItemProgress) it.next();
					// Unlocks the next level of any drill whose passed level has reached its
					// unlocked level. Other drills cannot go past B's passed level or the lesson's
					// maxLevel. For example, with B passed at 2 and unlocked at 2 and maxLevel 5, B
					// moves to unlocked 3, while C at 3/3 stays because 3 > 2.
					if (curItemProgress.passedLevel.equals(curItemProgress.unlockedLevel)
							&& curItemProgress.unlockedLevel.intValue() <= itemProgressB.passedLevel
									.intValue()
							&& curItemProgress.unlockedLevel.intValue() < sessionProgress.session.maxLevel) {
						curItemProgress.unlockedLevel = curItemProgress.unlockedLevel
								.intValue() + 1;
						updated = true;
					}
				}
				// evaluateTest pays perfectPoints only while this flag is unset, so setting it
				// here makes the next perfect run at the same level earn no points.
				if (!itemProgress.isFlagSet(score.passedLevel.intValue())) {
					if (score.perfectPoints.intValue() > 0) {
						itemProgress.setFlag(score.passedLevel.intValue(), true);
						updated = true;
					}
				}
				if (updated) {
					// The force argument is the commit flag. When it is false, the progress edit
					// stays staged until a later commitEdit.
					saveLevels(score.lessonId,
							new ItemProgress[] { itemProgressB, itemProgressC,
									itemProgressA, itemProgressT }, force);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the balance as its decimal text, encrypted with a fresh IV from AesCipher.generateIv
	 * and the getEncodedEmail value as key, under param001. With commit false the edit stays
	 * staged, which lets callers combine it with a later write. It returns this so calls can be
	 * chained.
	 */
	public ScoreManager setCoins(int coinCount, boolean commit) {
		AppSettings settings = new AppSettings(context2);
		String cipherIv = AesCipher.generateIv();
		String encryptWithPrefix = TextCodec.encryptWithPrefix(settings.getEncodedEmail(), cipherIv, Integer.toString(coinCount));
		beginEdit();
		editor.putString("param001", encryptWithPrefix);
		if (commit) {
			commitEdit();
		}
		return this;
	}

	/**
	 * Appends the item to the ";" separated list in param101. Element 1 of splitAndDecrypt is used
	 * as the plain text here and in every other reader in this class. Duplicates are appended as
	 * they come, and getUsedItems collapses them into a set.
	 */
	public ScoreManager addUsedItem(String item, boolean commit) {
		String value = preferences.getString("param101", "");
		if (value != "") {
			value = TextCodec.splitAndDecrypt(new AppSettings(context2).getEncodedEmail(), value)[1];
			item = new StringBuilder(String.valueOf(value)).append(";").append(item).toString();
		}
		beginEdit();
		String cipherIv = AesCipher.generateIv();
		String encryptWithPrefix = TextCodec.encryptWithPrefix(new AppSettings(context2).getEncodedEmail(), cipherIv, item);
		editor.putString("param101", encryptWithPrefix);
		if (commit) {
			commitEdit();
		}
		return this;
	}

	/**
	 * Reads every stored lesson's progress, finds or creates the entry for ID, overwrites only the
	 * drills given, then re-serializes and re-encrypts the whole list into param005 so other
	 * lessons keep their progress. A new entry takes its Lesson from the repository, so ID must
	 * exist there, because get(0) needs at least one result.
	 */
	public ScoreManager saveLevels(String ID, ItemProgress[] itemProgresses,
			boolean commit) {
		ItemProgressMap session = null;
		ArrayList progress = loadAllProgress();
		Iterator it = progress.iterator();
		while (true) {
			if (!it.hasNext())
				break;
			ItemProgressMap e = (ItemProgressMap) it.next();
			if (e.session.lessonId.equals(ID)) {
				session = e;
				break;
			}
		}
		if (session == null) {
			session = new ItemProgressMap();
			session.session = (Lesson) new ContentRepository(
					context2).queryLessonsByIds(new String[] { ID }).get(0);
			progress.add(session);
		}
		for (ItemProgress itemProgress : itemProgresses) {
			session.put(itemProgress.drillType, itemProgress.passedLevel,
					itemProgress.unlockedLevel, itemProgress.flags);
		}
		// Example: with lessons L1 and L2 stored and L1's B drill updated, the whole string is
		// rebuilt, with L2's entry written back unchanged.
		String serialized = serializeProgress(progress);
		String cipherIv = AesCipher.generateIv();
		String encryptWithPrefix = TextCodec.encryptWithPrefix(new AppSettings(context2).getEncodedEmail(),
				cipherIv, serialized);
		beginEdit();
		editor.putString("param005", encryptWithPrefix);
		if (commit) {
			commitEdit();
		}

		return this;
	}

	/**
	 * Returns one DrillRule per drill row of the lesson's rule, each with a QuizConfig per level.
	 * It returns null as soon as any row fails the signature check. Every numeric column is
	 * encrypted with the getEncodedEmail value as key and, as IV, the value stored under param1 in
	 * the param table.
	 */
	public LessonRules loadLessonRules(String lessonId, String ruleId) {
		AppSettings settings = new AppSettings(context2);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				StoragePaths.getDbPath(context2), null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		AppSettings keySettings = new AppSettings(context2);
		String personalKey = keySettings.getEncodedEmail();
		String listSeparator = keySettings.getRuleLevelSeparator();
		String itemSeparator = keySettings.getRuleInnerSeparator();
		Cursor paramCursor = db.rawQuery(
				"select value from param where key='param1'", null);
		String ruleIv = "";
		// If several param1 rows exist, the last one read wins.
		while (paramCursor.moveToNext()) {
			ruleIv = paramCursor.getString(0);
		}
		paramCursor.close();
		// The checksum text prefixes the concatenated plain values, so the param1 column of each
		// rule row must decrypt to that prefix, then the drill type, then the seven values in
		// column order.
		String signaturePrefix = settings.getChecksumText();
		Cursor cursor = db.rawQuery(
				"select   l.lessonName, r.ruleid, r.rulename,   r.ruledesc, r.appid,   r.drilltype, r.numquestions,  r.numlevelquestions, r.drilltime,   r.questiontime, r.targetnumquestions,   r.targettime, r.targetscoremill,  r.param1, r.param2 from lesson l inner join rule r on l.ruleid = r.ruleid  where l.lessonid = ?",
				new String[] { lessonId });
		LessonRules rules = new LessonRules();
		while (cursor.moveToNext()) {
			String drillType = cursor.getString(5);
			// Lesson and rule names come only from the B row. drillRule.lessonName copies
			// rules.lessonName, which is still null for rows read before the B row.
			if (drillType.equals("B")) {
				rules.ruleId = cursor.getString(1);
				rules.ruleName = cursor.getString(2);
				rules.ruleDescription = cursor.getString(3);
				rules.lessonId = lessonId;
				rules.lessonName = cursor.getString(0);
			}
			DrillRule drillRule = new DrillRule();
			drillRule.lessonId = lessonId;
			drillRule.lessonName = rules.lessonName;
			drillRule.drillType = drillType;
			String numQuestions = TextCodec.decryptWithPrefix(personalKey, ruleIv, cursor.getString(6));
			String numLevelQuestions = TextCodec.decryptWithPrefix(personalKey, ruleIv, cursor.getString(7));
			String drillTime = TextCodec.decryptWithPrefix(personalKey, ruleIv, cursor.getString(8));
			String questionTime = TextCodec.decryptWithPrefix(personalKey, ruleIv, cursor.getString(9));
			String targetNumQuestions = TextCodec.decryptWithPrefix(personalKey, ruleIv, cursor.getString(10));
			String targetTime = TextCodec.decryptWithPrefix(personalKey, ruleIv, cursor.getString(11));
			String targetScoreMill = TextCodec.decryptWithPrefix(personalKey, ruleIv, cursor.getString(12));
			// the decrypted param1 column must equal the concatenation of the rule values
			if (!TextCodec.decryptWithPrefix(personalKey, ruleIv, cursor.getString(13))
					.equals(new StringBuilder(String.valueOf(signaturePrefix))
							.append(drillType).append(numQuestions)
							.append(numLevelQuestions).append(drillTime)
							.append(questionTime).append(targetNumQuestions)
							.append(targetTime).append(targetScoreMill)
							.toString())) {
				cursor.close();
				db.close();
				return null;
			}
			// Each decrypted column is a list with one entry per level, split by the rule level
			// separator from AppSettings.
			ArrayList numQuestionsList = TextCodec.tokenize(numQuestions, listSeparator);
			ArrayList numLevelQuestionsList = TextCodec.tokenize(numLevelQuestions, listSeparator);
			ArrayList drillTimeList = TextCodec.tokenize(drillTime, listSeparator);
			ArrayList questionTimeList = TextCodec.tokenize(questionTime, listSeparator);
			ArrayList targetNumQuestionsList = TextCodec.tokenize(targetNumQuestions, listSeparator);
			ArrayList targetTimeList = TextCodec.tokenize(targetTime, listSeparator);
			ArrayList targetScoreMillList = TextCodec.tokenize(targetScoreMill, listSeparator);
			// The level count is the longest of the three target lists. Any other list is used
			// only when its length equals that count, and otherwise its field keeps the QuizConfig
			// default. For example, three target entries "10,12,15" give levels 1 to 3.
			int max = Math.max(targetNumQuestionsList.size(),
					Math.max(targetTimeList.size(), targetScoreMillList.size()));
			for (int index = 0; index < max; index++) {
				Integer levelNumber = index + 1;
				QuizConfig config = new QuizConfig();
				config.lessonId = drillRule.lessonId;
				config.lessonName = drillRule.lessonName;
				config.drillType = drillRule.drillType;
				config.level = levelNumber;
				if (numQuestionsList.size() == max) {
					config.numQuestions = Integer.valueOf((String) numQuestionsList.get(index));
				}
				if (numLevelQuestionsList.size() == max) {
					// One level entry is split again by the inner separator into counts keyed 1, 2
					// and so on. For example, "4,6" with "," as the separator gives {1=4, 2=6}.
					ArrayList levelEntries = TextCodec.tokenize(
							(String) numLevelQuestionsList.get(index), itemSeparator);
					for (int index2 = 0; index2 < levelEntries.size(); index2++) {
						Integer entryNumber = index2 + 1;
						config.levelCounts.put(entryNumber,
								Integer.valueOf((String) levelEntries.get(index2)));
					}
				}
				if (drillTimeList.size() == max) {
					config.timeLimit = Integer.valueOf((String) drillTimeList.get(index));
				}
				if (questionTimeList.size() == max) {
					config.questionTime = Integer.valueOf((String) questionTimeList.get(index));
				}
				if (targetNumQuestionsList.size() == max) {
					config.targetNumQuestions = Integer.valueOf((String) targetNumQuestionsList.get(index));
				}
				if (targetTimeList.size() == max) {
					config.targetTime = Integer.valueOf((String) targetTimeList.get(index));
				}
				if (targetScoreMillList.size() == max) {
					config.targetScoreMill = Integer.valueOf((String) targetScoreMillList.get(index));
					// The correct-answer target is targetScoreMill per thousand of the question count,
					// using integer division, so 750 * 20 / 1000 = 15 and 700 * 7 / 1000 = 4.
					// The question count (numQuestions) must have been set above for this level.
					config.targetCorrect = config.targetScoreMill.intValue()
							* config.numQuestions.intValue() / 1000;
				}
				// Levels are keyed from 1, matching CarouselState.level and the level numbers
				// stored in progress.
				drillRule.levels.put(levelNumber, config);
			}
			// Keyed by drill letter, so a second row with the same drill type replaces the first.
			rules.drills.put(drillRule.drillType, drillRule);
		}
		cursor.close();
		db.close();
		return rules;
	}

	/**
	 * The state must be finished and match the config and the session. evaluateTest returns null
	 * otherwise, and this method uses its result directly. The history row is written for every
	 * scored attempt, whether or not it passed.
	 */
	public Score recordAttempt(ItemProgressMap session, QuizConfig config,
			CarouselState state, boolean flush) {
		Score score = evaluateTest(session, config, state);
		saveSessionRecord(config, state, score);
		// Levels move only when the played level is the drill's current unlocked level. Replays of
		// lower levels still record the attempt and pay rewards.
		if (state.level.equals(session.getUnlockedLevel(state.drillType)))
			updateLessonLevels(session, score, flush);
		// Coins are committed here only when no points follow. Otherwise the coin edit stays
		// staged and addPoints' commit persists both. For example, with 3 coins, 2 points and
		// flush true, setCoins stages and setPoints commits.
		if (score.getTotalCoins() > 0)
			addCoins(score.getTotalCoins(), score.getTotalPoints() <= 0
					&& flush);
		if (score.getTotalPoints() > 0)
			addPoints(score.getTotalPoints(), flush);
		return score;
	}

	/**
	 * Resolves the ids through the repository and overlays stored progress. A null or empty input
	 * gives an empty list without a query.
	 */
	public ArrayList loadLessons(ArrayList lessonIds) {
		ArrayList result = new ArrayList();
		if ((lessonIds == null) || (lessonIds.size() == 0)) {
			return result;
		}

		ArrayList lessons = lessonRepository.queryLessonsByIds(
				(String[]) lessonIds.toArray(new String[0]));
		
		return buildLessonProgress(lessons);
	}

	/**
	 * Builds a ProgressSession per lesson from passed history rows grouped by lesson, drill and
	 * level. Each grouped row's coin and point sums are added at the lesson, drill and level
	 * layers, so the lesson total is the sum of all its level totals.
	 */
	public ArrayList loadSummaries(List lessonIds) {
		ArrayList summaries = new ArrayList();
		if ((lessonIds == null) || (lessonIds.size() == 0)) {
			return summaries;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				new StringBuilder(String.valueOf(StoragePaths
						.getStorageRoot(context2))).append(File.separator)
						.append("fsys001.dat").toString(), null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
		String[] cols = { "lessonid", 
				"dtype", "tlevel",
				String.format("sum(%s) AS SUM_%s", "coin", "coin"),
				String.format("sum(%s) AS SUM_%s", "point", "point"),
				String.format("sum(%s) AS SUM_%s", "perfp", "perfp") };
		// Emits one placeholder per id, and the ids themselves are bound as the selection
		// arguments. For example, three ids give "lessonid in (?,?,?) AND passed=1".
		StringBuilder sb = new StringBuilder();
		sb.append("lessonid in (");
		int i = 0;
		Iterator iter = lessonIds.iterator();
		while(iter.hasNext()) {
			String lessonId	= (String) iter.next();
			i++;
			if (i == 1) {
				sb.append("?");
			} else {
				sb.append(",?");
			}
		}
		sb.append(") AND passed=1");
		// Grouping yields at most one cursor row per lesson, drill and level, so each ChapterInfo
		// receives its sums once.
		String groupBy = String.format("%s, %s, %s", new Object[] { "lessonid",
				"dtype", "tlevel" });		
		ProgressSession session = null;
		ProgressSummary summary = null;
		ChapterInfo info = null;
		HashMap sessions = new HashMap();
		Cursor cursor = db.query("tr", cols,
				 sb.toString(), 
				 (String[]) lessonIds.toArray(new String[0]), 
				groupBy, null, null);
		String id = null;
		String drillType = null;
		Integer level = null;
		Integer sumCoin = null, sumPoint = null, sumPerfp = null;
		while (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("lessonid"));
			// Only ids requested by the caller are kept, matching the IN clause.
			if (lessonIds.contains(id)) {
				session = (ProgressSession) sessions.get(id);
				if (session == null) {
					session = new ProgressSession();
					sessions.put(id, session);
				}
				drillType = cursor.getString(cursor.getColumnIndex("dtype"));
				summary = (ProgressSummary) session.results.get(drillType);
				if (summary == null) {
					summary = new ProgressSummary();
					summary.lessonId = id;
					summary.drillType = drillType;
					session.results.put(drillType, summary);
				}
				level = Integer
						.valueOf(cursor.getInt(cursor.getColumnIndex("tlevel")));
				info = summary.levels.get(level);
				if (info == null) {
					info = new ChapterInfo();
					info.lessonId = id;
					info.drillType = drillType;
					info.level = level;
					summary.levels.put(level, info);
				}
				sumCoin = Integer
						.valueOf(cursor.getInt(cursor.getColumnIndex("SUM_coin")));
				sumPoint = Integer
						.valueOf(cursor.getInt(cursor.getColumnIndex("SUM_point")));
				sumPerfp = Integer
						.valueOf(cursor.getInt(cursor.getColumnIndex("SUM_perfp")));
				session.coins = Integer.valueOf(session.coins.intValue()
						+ sumCoin.intValue());
				summary.coins = Integer.valueOf(summary.coins.intValue()
						+ sumCoin.intValue());
				info.coins = (info.coins + sumCoin.intValue());
				session.points = Integer.valueOf(session.points.intValue()
						+ sumPoint.intValue());
				summary.points = Integer.valueOf(summary.points.intValue()
						+ sumPoint.intValue());
				info.points = Integer.valueOf(info.points
						.intValue() + sumPoint.intValue());
				// A level is marked all correct when any passed attempt at it had a nonzero
				// perfect-point sum.
				if (sumPerfp.intValue() > 0)
					info.allCorrect = true;
			}
		}
		cursor.close();
		db.close();
		
        // The lessons are resolved again here so that each session gets its Lesson object.
        ArrayList lessons = new ContentRepository(context2).queryLessonsByIds((String[]) lessonIds.toArray(new String[0]));		
		Lesson lesson = null;
		Iterator iter2 = lessons.iterator();
		// Lessons with no passed rows still get an empty summary. The order follows the repository
		// result, not lessonIds.
		while(iter2.hasNext()) {
			lesson = (Lesson) iter2.next();
			session = (ProgressSession) sessions.get(lesson.lessonId);
			if (session == null) {
				session = new ProgressSession();
			}
			session.lesson = lesson;
			summaries.add(session);
		}
		return summaries;
	}

	/**
	 * Opens the lesson's own database read-only and passes each lessonver value found to
	 * AppSettings.addQaEntry with true. A lesson database with no such row changes nothing.
	 */
	public void syncLessonVersion(String lessonID) {
		AppSettings paramMyData = new AppSettings(context2);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				StoragePaths.getStoragePath(context2, lessonID), null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		Cursor cursor = db.rawQuery(
				"select value from param where key='lessonver'", null);
		while (cursor.moveToNext()) {
			paramMyData.addQaEntry(lessonID, cursor.getString(0), true);
		}
		cursor.close();
		db.close();
	}

	/**
	 * Charges attemptCoinCost at most once per Score, using locked as the marker. It returns false
	 * without any change when the balance is short. The deduction is committed at once.
	 */
	public boolean payCoinCost(Score score) {
		if (!score.locked) {
			int totalCoins = getCoins();
			if (totalCoins < attemptCoinCost) {
				return false;
			}
			subtractCoins(attemptCoinCost, true);
			score.locked = true;
		}
		return true;
	}

	/**
	 * Sets trflag on the rows last collected by exportRecordsJson, to 2 when value is null. It
	 * returns false before any export and true without a database write when the export found
	 * nothing. Otherwise it returns whether at least as many rows changed as ids were pending. The
	 * id list is kept afterwards, so a second call updates the same rows again.
	 */
	public boolean flagRecords(Integer value) {
		if (pendingIds == null) {
			return false;
		}
		if (pendingIds.size() == 0) {
			return true;
		}
		int updated = 0;
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				new StringBuilder(String.valueOf(StoragePaths
						.getStorageRoot(context2))).append(File.separator)
						.append("fsys001.dat").toString(), null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues values = new ContentValues();
		if (value == null) {
			value = Integer.valueOf(2);
		}
		values.put("trflag", value);
		// repeatValue gives one "?" per pending id, so ids 5 and 9 produce "id in(?,?)" bound to
		// "5" and "9".
		updated = db
				.update("tr", values, "id in("
						+ TextCodec.joinList(
								TextCodec.repeatValue(pendingIds, "?"), ",")
						+ ")", (String[]) pendingIds.toArray(new String[0]));
		db.close();
		return updated >= pendingIds.size();
	}

	/**
	 * Read-modify-write through getCoins, which may first store a starting balance.
	 */
	public ScoreManager addCoins(int count, boolean commit) {
		return setCoins(getCoins() + count, commit);
	}

	/**
	 * The price is the subject's param1Value. This returns null before any change when the subject is
	 * missing or coins are short. The coin deduction is staged uncommitted, and the commit flag
	 * for the list write decides when both are persisted.
	 */
	public ScoreManager buyLesson(String lessonID, boolean commit) {
		int totalCoins = getCoins();
		// A null or empty result returns before any coins move.
		ArrayList lessonList = new ContentRepository(context2).querySubjects(lessonID, null);
		if (lessonList == null || lessonList.size() == 0) {
			return null;
		}
		Subject subject = (Subject) lessonList.get(0);
		if (totalCoins < subject.param1Value) {
			return null;
		}
		// The deduction is staged without commit, so it is persisted only by the commit on the
		// param003 write below or by a later commitEdit.
		subtractCoins(subject.param1Value, false);
		AppSettings paramMyData = new AppSettings(context2);
		String personalKey = paramMyData.getEncodedEmail();
		// Bought lessons are a ";" separated list of ids. A repeated purchase appends the id
		// again, and getBoughtLessons collapses the repeat into its set.
		String itemsList = preferences.getString("param003", "");
		if (itemsList == "") {
			itemsList = lessonID;
		} else {
			itemsList = TextCodec.splitAndDecrypt(personalKey, itemsList)[1];
			itemsList = new StringBuilder(String.valueOf(itemsList)).append(
					";").append(lessonID).toString();
		}
		String cipherIv = AesCipher.generateIv();
		String value = TextCodec.encryptWithPrefix(personalKey, cipherIv,
				itemsList);
		beginEdit();
		editor.putString("param003", value);
		if (commit) {
			commitEdit();
		}
		UserActivityManager.logActivity(context2, 40, 1, 1, lessonID,
				"", "", "");

		return this;
	}

	/**
	 * Returns null unless the quiz finished with both timestamps set, the lesson and drill ids
	 * agree across state, config and progress, and the level is unlocked and at most one above the
	 * passed level. Otherwise it builds a Score with pass status, counts, elapsed seconds and the
	 * coin and point breakdown. It does not store anything itself.
	 */
	public Score evaluateTest(ItemProgressMap sessionProgress,
			QuizConfig quizConfig, CarouselState carouselState) {
		ItemProgress itemProgress;
		Score score;
		if (!carouselState.finished || carouselState.startTime == null
				|| carouselState.endTime == null
				|| !carouselState.lessonId.equals(quizConfig.lessonId)
				|| !quizConfig.lessonId.equals(sessionProgress.session.lessonId)
				|| !carouselState.drillType.equals(quizConfig.drillType)) {
			return null;
		}
		itemProgress = sessionProgress.items
				.get(carouselState.drillType);
		if (carouselState.level.intValue() > itemProgress.unlockedLevel
						.intValue()
				|| carouselState.level.intValue() > itemProgress.passedLevel
						.intValue() + 1) {
			return null;
		}

		score = new Score();
		score.code = carouselState.title;
		score.lessonId = carouselState.lessonId;
		score.drillType = carouselState.drillType;
		score.type = carouselState.level;
		boolean targetMet = false;
		boolean withinTime = false;
		int correctCount = 0;
		int answerCount = 0;
		// Without a positive targetCorrect, correct and answered counts stay 0 and withinTime
		// stays false, so the attempt cannot pass.
		if (quizConfig.targetCorrect != null && quizConfig.targetCorrect.intValue() > 0) {
			for (LessonInfo lessonInfo : carouselState.questions) {
				if (lessonInfo.answerKey.equals(lessonInfo.selectedAnswer)) {
					correctCount++;
				}
				// An answer counts as given whenever a selection exists, right or wrong.
				if (lessonInfo.selectedAnswer != null) {
					answerCount++;
				}
			}
			if (correctCount < quizConfig.targetCorrect.intValue()) {
				withinTime = false;
			} else {
				withinTime = true;
			}
			targetMet = withinTime;
		}

		// The cast applies to the millisecond difference and the division is integer, so 95,400 ms
		// gives 95 seconds.
		int timeTaken = (int) (carouselState.endTime.getTimeInMillis() - carouselState.startTime.getTimeInMillis()) / 1000;
		score.timeSpent = timeTaken;
		boolean passed;
		// A target time applies only after the count target is met. Without a positive target
		// time, the pass rests on the count alone and withinTime is cleared, so the reward goes to
		// scoreCoins instead of timeCoins.
		if (withinTime && quizConfig.targetTime != null
				&& quizConfig.targetTime.intValue() > 0) {
			if (timeTaken > quizConfig.targetTime.intValue()) {
				withinTime = false;
			}
			passed = withinTime;
		} else {
			passed = withinTime;
			withinTime = false;
		}

		score.passed = passed;
		score.correctCount = correctCount;
		score.answeredCount = answerCount;
		score.type = carouselState.level;
		// Score coins and time coins are mutually exclusive: a pass within a positive target time
		// earns timeCoins, and any other pass earns scoreCoins.
		if (score.passed) {
			score.passedLevel = carouselState.level;
			if (withinTime) {
				score.timeCoins = timeCoinReward == -1 ? carouselState.level
						.intValue()
						: timeCoinReward;
			} else if (targetMet) {
				score.scoreCoins = scoreCoinReward == -1 ? carouselState.level
						.intValue()
						: scoreCoinReward;
			}
			// A perfect run has every question correct. Drill "A" never earns it, and perfectPoints
			// is paid only the first time that level's flag is unset.
			if (correctCount == carouselState.questionCount.intValue()
					&& !carouselState.drillType.equals("A")) {
				score.perfectCoins = perfectCoinReward == -1 ? carouselState.level
						.intValue()
						: perfectCoinReward;
				ItemProgress drillProgress = sessionProgress.items
						.get(carouselState.drillType);
				if (!drillProgress.isFlagSet(carouselState.level.intValue())) {
					score.perfectPoints = perfectPointReward == -1 ? carouselState.level
							.intValue()
							: perfectPointReward;
				}
			}

			// This is read before updateLessonLevels raises it, so the comparison below sees the
			// level as it was before this attempt.
			Integer passedLevel = sessionProgress.items
					.get(carouselState.drillType).passedLevel;
			// Playing a level above the highest passed one counts as a level-up and earns
			// levelUpCoins and levelUpPoints.
			if (carouselState.level.intValue() > passedLevel.intValue()) {
				score.levelUp = true;
				score.levelUpCoins = levelUpCoinReward == -1 ? carouselState.level
						.intValue()
						: levelUpCoinReward;
				score.levelUpPoints = levelUpPointReward == -1 ? carouselState.level
						.intValue()
						: levelUpPointReward;
			}

			boolean lessonCompleted = true;
			boolean levelMatched = false;

			// lessonCompleted stays true only if every drill below maxLevel is the current drill,
			// played at maxLevel. The completion bonus also needs levelMatched, so replaying when
			// all drills are already complete earns no lessonCompletedPoints.
			for (ItemProgress progress : sessionProgress.items.values()) {
				// Drills already at maxLevel do not block completion and are not checked.
				if (progress.passedLevel.intValue() < sessionProgress.session.maxLevel) {
					if (progress.drillType.equals(carouselState.drillType)
							&& carouselState.level
									.equals(sessionProgress.session.maxLevel)) {
						if (progress.drillType.equals(carouselState.drillType)) {
							levelMatched = true;
						}
					} else {
						lessonCompleted = false;
						break;
					}
				}
			}

			if (lessonCompleted && levelMatched) {
				// With the factor at 20 and maxLevel 5, completing the lesson earns 100 points.
				score.lessonCompletedPoints = lessonCompletedPointFactor == -1 ? carouselState.level
						.intValue()
						: (lessonCompletedPointFactor * sessionProgress.session.maxLevel);
			}
			score.lessonCompleted = lessonCompleted;

		}
		

		return score;
	}

	/**
	 * Creates one fresh ItemProgressMap per lesson, in input order, then overlays values stored in
	 * param005 for those lessons only. Stored ids not in the list are skipped, and so are groups
	 * with fewer than four "@" fields. If a lesson appears twice in the input, only the later map
	 * receives the stored values.
	 */
	public ArrayList buildLessonProgress(ArrayList lessons) {
		ArrayList result = new ArrayList();
		if (lessons == null || lessons.size() == 0) {
			return result;
		}

		Lesson lesson;
		ItemProgressMap progress;
		HashMap set = new HashMap();

		Iterator iter = lessons.iterator();
		while (iter.hasNext()) {
			lesson = (Lesson) iter.next();
			progress = new ItemProgressMap(lesson);
			result.add(progress);
			set.put(progress.session.lessonId, progress);
		}

		String progressValue = preferences.getString("param005", "");
		if (progressValue == "") {
			return result;
		}

		AppSettings paramMyData = new AppSettings(context2);
		String personalKey = paramMyData.getEncodedEmail();
		String[] decryption = TextCodec.splitAndDecrypt(personalKey, progressValue);
		progressValue = decryption[1];

		// Each ";" entry is one lesson, ":" splits its id from its drill groups, "|" splits the
		// drills and "@" splits drill, passed level, unlocked level and flags.
		ArrayList sessionEntries = TextCodec.tokenize(progressValue, ";");
		if (sessionEntries.size() <= 0) {
			return result;
		}

		ArrayList valueEntries;
		ArrayList groupEntries;
		ArrayList itemEntries;
		String sessionEntry;
		String valueEntry;
		String groupEntry;
		String ID;

		int size = sessionEntries.size();
		int size2;
		int size3;
		for (int index = 0; index < size; index++) {
			sessionEntry = (String) sessionEntries.get(index);
			valueEntries = TextCodec.tokenize(sessionEntry, ":");
			if (valueEntries.size() <= 0) {
				continue;
			}
			ID = (String) valueEntries.get(0);
			if (!set.containsKey(ID)) {
				continue;
			}

			progress = (ItemProgressMap) set.get(ID);
			size2 = valueEntries.size();
			for (int index2 = 1; index2 < size2; index2++) {
				valueEntry = (String) valueEntries.get(index2);
				groupEntries = TextCodec.tokenize(valueEntry, "|");
				size3 = groupEntries.size();
				for (int index3 = 0; index3 < size3; index3++) {
					groupEntry = (String) groupEntries.get(index3);
					itemEntries = TextCodec.tokenize(groupEntry, "@");
					if (itemEntries.size() < 4)
						continue;

					progress.put((String) itemEntries.get(0),
							Integer.valueOf((String) itemEntries.get(1)),
							Integer.valueOf((String) itemEntries.get(2)),
							Integer.valueOf((String) itemEntries.get(3)));
				}

			}

		}

		return result;
	}

	/**
	 * Charges getAttemptCost at most once per Score, using archived as the marker, and commits at
	 * once. It also sets locked, so a later payCoinCost on the same score charges nothing.
	 */
	public boolean payAttemptCost(Score score) {
		if (!score.archived) {
			int totalCoins = getCoins();
			int attemptCoins = getAttemptCost(score);
			if (totalCoins < attemptCoins) {
				return false;
			}
			subtractCoins(attemptCoins, true);
			score.archived = true;
			score.locked = true;
		}
		return true;
	}

	/**
	 * Decrypts the stored balance. When nothing is stored yet, it writes and commits 200 coins if
	 * no lesson has been bought or unlocked, and 0 otherwise, so a first read can write.
	 */
	public int getCoins() {
		String coinsValue = preferences.getString("param001", "");
		int totalCoins = 0;
		if (coinsValue == "" && getBoughtLessons().size() == 0
				&& getUnlockedLessons().size() == 0) {
			totalCoins = 200;
			setCoins(200, true);
		} else if (coinsValue == "") {
			totalCoins = 0;
			setCoins(0, true);
		} else {
			AppSettings paramMyData = new AppSettings(context2);
			String personalKey = paramMyData.getEncodedEmail();
			String coins = TextCodec.splitAndDecrypt(personalKey, coinsValue)[1];
			totalCoins = Integer.valueOf(coins);
		}
		return totalCoins;
	}

	/**
	 * score.type holds the level from evaluateTest. With pointCostRate -1, level 3 costs 3, with
	 * -2 it would cost 6, and with a value of 5 every level costs 5.
	 */
	public int getAttemptCost(Score score) {
		int attemptCost = score.type;
		if (pointCostRate < 0) {
			return -pointCostRate * attemptCost;
		}
		return pointCostRate;
	}

	public int getCoinCost() {
		return attemptCoinCost;
	}

	/**
	 * Returns {"tr": [...]} with one short-keyed object per row still flagged 1, and records those
	 * ids in pendingIds for flagRecords. A JSONException clears the id list and returns the object
	 * without the "tr" array.
	 */
	public JSONObject exportRecordsJson() {
		String[] columns = { "id", "tdtm", "lessonid", "dtype", "tlevel",
				"trflag", "qcount", "targetcorrect", "acount", "acorrectcount",
				"targettime", "atime", "adetail", "passed", "coin", "point",
				"dlup", "lcomp", "scorec", "timec", "perfc", "dlupc", "perfp",
				"dlupp", "lcompp" };
		String where = String.format("%s=?", "trflag");
		String[] whereArgs = { String.valueOf(1) };
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				new StringBuilder(String.valueOf(StoragePaths
						.getStorageRoot(context2))).append(File.separator)
						.append("fsys001.dat").toString(), null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		Cursor cursor = db.query("tr", columns,
				where.toString(), whereArgs, null, null,
				null);
		JSONObject jSon = new JSONObject();
		JSONArray jArray = new JSONArray();
		pendingIds = new ArrayList();
		try {
			JSONObject jObject = null;
			while (cursor.moveToNext()) {
				jObject = new JSONObject();
				jObject.put("i",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("id"))));
				jObject.put("dtm", cursor.getString(cursor
						.getColumnIndex("tdtm")));
				jObject.put("lid", cursor.getString(cursor
						.getColumnIndex("lessonid")));
				jObject.put("dt", cursor.getString(cursor
						.getColumnIndex("dtype")));
				jObject.put("lv",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("tlevel"))));
				jObject.put("fl",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("trflag"))));
				jObject.put("qc",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("qcount"))));
				jObject.put("tc",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("targetcorrect"))));
				jObject.put("ac",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("acount"))));
				jObject.put("cc",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("acorrectcount"))));
				jObject.put("tt",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("targettime"))));
				jObject.put("ad", cursor.getString(cursor
						.getColumnIndex("adetail")));
				jObject.put("p",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("passed"))));
				jObject.put("co",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("coin"))));
				jObject.put("po",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("point"))));
				jObject.put("dlu",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("dlup"))));
				jObject.put("lc",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("lcomp"))));

				jObject.put("sco",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("scorec"))));
				jObject.put("tco",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("timec"))));
				jObject.put("pco",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("perfc"))));
				jObject.put("dlco",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("dlupc"))));
				jObject.put("ppo",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("perfp"))));
				jObject.put("dlpo",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("dlupp"))));
				jObject.put("lcpo",
						Integer.valueOf(cursor.getInt(cursor
								.getColumnIndex("lcompp"))));
				jArray.put(jObject);
				pendingIds.add(String.valueOf(cursor.getInt(cursor
						.getColumnIndex("id"))));
			}
			cursor.close();
			db.close();
			jSon.put("tr", jArray);

		} catch (JSONException e) {
			pendingIds.clear();
		}
		return jSon;
	}

	public ArrayList getLessonsBySubjectId(String subjectID) {
		// Null or empty ids return an empty list without a repository query.
		if (subjectID == null || subjectID.length() == 0) {
			return new ArrayList();
		}
		ArrayList lessons = lessonRepository.getLessonsBySubjectId(subjectID);
		
		return buildLessonProgress(lessons);
	}

	/**
	 * No floor is applied here. The callers in this class compare the balance before subtracting.
	 */
	public ScoreManager subtractCoins(int count, boolean commit) {
		return setCoins(getCoins() - count, commit);
	}

	/**
	 * The price is the lesson's param1Value, and null is returned if the lesson is missing or
	 * unaffordable. Unlocking also resets the lesson's progress to level 1 for every drill and
	 * copies its lesson version.
	 */
	public ScoreManager unlockLesson(String lessonID, boolean paramBoolean) {
		int topicCost = 0;
		int totalCoins = getCoins();
		ArrayList lessons = new ContentRepository(
				context2).queryLessonsByIds(new String[] { lessonID });
		if (lessons != null && lessons.size() != 0) {
			Lesson lesson = (Lesson) lessons.get(0);
			topicCost = lesson.param1Value;
			if (totalCoins < topicCost)
				return null;
			// Staged without commit. It is persisted with the param004 write when paramBoolean is
			// true, or with resetLesson's save.
			subtractCoins(topicCost, false);
			String itemsList = preferences.getString("param004", "");
			if (itemsList == "") {
				itemsList = lessonID;
			} else {
				AppSettings paramMyData = new AppSettings(context2);
				String encryptedKey = paramMyData.getEncodedEmail();
				itemsList = TextCodec.splitAndDecrypt(encryptedKey, itemsList)[1];
				itemsList = new StringBuilder(String.valueOf(itemsList)).append(
						";").append(lessonID).toString();
			}
			beginEdit();
			AppSettings paramMyData = new AppSettings(context2);
			String encryptedKey = paramMyData.getEncodedEmail();
			String cipherIv = AesCipher.generateIv();
			String value = TextCodec.encryptWithPrefix(encryptedKey,
					cipherIv, itemsList);
			editor.putString("param004", value);
			if (paramBoolean) {
				commitEdit();
			}
			// Every drill's progress is overwritten with the starting values, so unlocking again
			// erases earlier progress for that lesson.
			resetLesson(lessonID, paramBoolean);
			syncLessonVersion(lessonID);
			UserActivityManager.logActivity(context2, 50, 1, 1, lessonID,
					"", "", "");

			return this;
		}

		return null;
	}

	/**
	 * Output format is "id:drillType@passedLevel@unlockedLevel@flags|drillType@..." with lessons joined by ";", for
	 * example "L1:B@2@3@1|C@0@1@0;L2:B@0@1@0". loadProgress and buildLessonProgress parse exactly
	 * this layout.
	 */
	private static String serializeProgress(ArrayList progress) {
		StringBuilder builder = new StringBuilder();
		int i = 0;
		Iterator sessionIter = progress.iterator();
		ItemProgressMap session;
		Iterator itemIter;
		ItemProgress itemProgress;

		while (sessionIter.hasNext()) {
			session = (ItemProgressMap) sessionIter.next();
			// The first lesson gets no leading ";", and each later one is prefixed with it.
			if (i == 0) {
				builder.append(session.session.lessonId);
			} else {
				builder.append(";" + session.session.lessonId);
			}

			int j = 0;
			itemIter = session.items.values().iterator();
			while (itemIter.hasNext()) {
				itemProgress = (ItemProgress) itemIter.next();
				// The first drill is preceded by ":" and later ones by "|". A lesson with no
				// drills is written as its id alone, and the drill order follows the iteration
				// order of items.
				if (j == 0)
					builder.append(":");
				else
					builder.append("|");
				builder.append(new StringBuilder(String.valueOf(itemProgress.drillType))
						.append("@").append(itemProgress.passedLevel).append("@")
						.append(itemProgress.unlockedLevel).append("@")
						.append(itemProgress.flags).toString());
				j++;
			}
			i++;
		}

		return builder.toString();
	}

	/**
	 * Parses param005 into new ItemProgressMaps that hold only the stored drills, one per stored
	 * lesson, or only the entry for paramString when it is not null. Every stored id must still
	 * resolve in the repository, because get(0) needs a result.
	 */
	private ArrayList loadProgress(String paramString) {
		ArrayList progress = new ArrayList();
		String progressValue = preferences.getString("param005", "");
		if (progressValue == "") {
			return progress;
		}
		AppSettings paramMyData = new AppSettings(context2);
		String encryptedKey = paramMyData.getEncodedEmail();
		progressValue = TextCodec
				.splitAndDecrypt(encryptedKey, progressValue)[1];
		ArrayList sessionEntries = TextCodec.tokenize(progressValue, ";");
		if (sessionEntries.size() <= 0) {
			return progress;
		}

		ArrayList valueEntries = null;
		ArrayList groupEntries = null;
		ArrayList itemEntries = null;

		String sessionEntry;
		String valueEntry;
		String groupEntry;
		String sessionID;
		ItemProgressMap session;

		int size, index2, size2, index3, size3;

		size = sessionEntries.size();
		for (int index1 = 0; index1 < size; index1++) {
			sessionEntry = (String) sessionEntries.get(index1);
			valueEntries = TextCodec.tokenize(sessionEntry, ":");
			if (valueEntries.size() <= 0) {
				continue;
			}
			sessionID = (String) valueEntries.get(0);
			if (paramString != null && !sessionID.equals(paramString))
				continue;

			session = new ItemProgressMap();
			session.session = (Lesson) new ContentRepository(
					context2).queryLessonsByIds(new String[] { sessionID }).get(0);
			progress.add(session);

			size2 = valueEntries.size();
			for (index2 = 1; index2 < size2; index2++) {
				valueEntry = (String) valueEntries.get(index2);
				groupEntries = TextCodec.tokenize(valueEntry, "|");
				size3 = groupEntries.size();
				for (index3 = 0; index3 < size3; index3++) {
					groupEntry = (String) groupEntries.get(index3);
					itemEntries = TextCodec.tokenize(groupEntry, "@");
					if (itemEntries.size() < 4)
						continue;

					session.put((String) itemEntries.get(0),
							Integer.valueOf((String) itemEntries.get(1)),
							Integer.valueOf((String) itemEntries.get(2)),
							Integer.valueOf((String) itemEntries.get(3)));
				}

			}

		}

		return progress;
	}

	/**
	 * Sets all four drills to passed 0, unlocked 1 and flags 0, so only level 1 is playable and no
	 * perfect flags are set.
	 */
	private ScoreManager resetLesson(String ID, boolean force) {
		ItemProgress itemProgressB = new ItemProgress();
		itemProgressB.drillType = "B";
		itemProgressB.passedLevel = 0;
		itemProgressB.unlockedLevel = 1;
		itemProgressB.flags = 0;

		ItemProgress itemProgressC = new ItemProgress();
		itemProgressC.drillType = "C";
		itemProgressC.passedLevel = 0;
		itemProgressC.unlockedLevel = 1;
		itemProgressC.flags = 0;

		ItemProgress itemProgressA = new ItemProgress();
		itemProgressA.drillType = "A";
		itemProgressA.passedLevel = 0;
		itemProgressA.unlockedLevel = 1;
		itemProgressA.flags = 0;

		ItemProgress itemProgressT = new ItemProgress();
		itemProgressT.drillType = "T";
		itemProgressT.passedLevel = 0;
		itemProgressT.unlockedLevel = 1;
		itemProgressT.flags = 0;

		saveLevels(ID, new ItemProgress[] { itemProgressB, itemProgressC,
				itemProgressA, itemProgressT }, force);
		return this;
	}

	/**
	 * A null filter makes loadProgress return every stored lesson.
	 */
	private ArrayList loadAllProgress() {
		return loadProgress(null);
	}

	public ScoreManager addPoints(int count, boolean commit) {
		return setPoints(getPoints() + count, commit);
	}

	/**
	 * An unset value stores and commits 0 before returning it.
	 */
	public int getPoints() {
		String totalPointsVal = preferences.getString("param002", "");
		int totalPoints = 0;
		if (totalPointsVal == "") {
			totalPoints = 0;
			setPoints(0, true);
		} else {
			AppSettings paramMyData = new AppSettings(context2);
			String encryptedKey = paramMyData.getEncodedEmail();
			String points = TextCodec.splitAndDecrypt(encryptedKey, totalPointsVal)[1];
			totalPoints = Integer.valueOf(points);
		}

		return totalPoints;
	}

	/**
	 * Favorites come from AppSettings, and an empty set returns an empty list without a query.
	 */
	public ArrayList getFavoriteLessons() {
		AppSettings paramMyData = new AppSettings(context2);
		HashSet favorites = paramMyData.getFavoriteLessons();
		if (favorites.size() == 0) {
			return new ArrayList();
		} else {
			ArrayList lessons = new ArrayList();
			lessons.addAll(favorites);
			return loadLessons(lessons);
		}
	}

	/**
	 * Only unlocked lessons are summarized, in the order the repository returns them.
	 */
	public ArrayList getUnlockedLessonSummaries() {
		HashSet lessonIds = getUnlockedLessons();
		return loadSummaries(new ArrayList(lessonIds));
	}

	/**
	 * Decrypts the ";" separated purchase list into a set, which collapses repeated ids. An unset
	 * value gives an empty set.
	 */
	public HashSet getBoughtLessons() {
		String itemsList = preferences.getString("param003", "");
		HashSet lessons;
		if (itemsList == "") {
			lessons = new HashSet();
		} else {
			AppSettings paramMyData = new AppSettings(context2);
			String personalKey = paramMyData.getEncodedEmail();
			itemsList = TextCodec.splitAndDecrypt(personalKey, itemsList)[1];
			lessons = new HashSet(TextCodec.tokenize(itemsList,
					";"));
		}

		return lessons;
	}

	/**
	 * Same layout as the bought list, read from param004, which unlockLesson appends to.
	 */
	public HashSet getUnlockedLessons() {
		String itemsList = preferences.getString("param004", "");
		HashSet lessons;
		if (itemsList == "") {
			lessons = new HashSet();
		} else {
			AppSettings paramMyData = new AppSettings(context2);
			String personalKey = paramMyData.getEncodedEmail();
			itemsList = TextCodec.splitAndDecrypt(personalKey, itemsList)[1];
			lessons = new HashSet(TextCodec.tokenize(itemsList,
					";"));
		}
		return lessons;
	}

	/**
	 * Reads the param101 list written by addUsedItem.
	 */
	public HashSet getUsedItems() {
		String itemsList = preferences.getString("param101", "");
		HashSet lessons;
		if (itemsList == "") {
			lessons = new HashSet();
		} else {
			AppSettings paramMyData = new AppSettings(context2);
			String personalKey = paramMyData.getEncodedEmail();
			itemsList = TextCodec.splitAndDecrypt(personalKey, itemsList)[1];
			lessons = new HashSet(TextCodec.tokenize(itemsList,
					";"));
		}

		return lessons;
	}

	/**
	 * Stored in the same way as setCoins, but under param002.
	 */
	public ScoreManager setPoints(int pointCount, boolean commit) {
		AppSettings paramMyData = new AppSettings(context2);
		String encryptedKey = paramMyData.getEncodedEmail();
		String cipherIv = AesCipher.generateIv();
		String points = TextCodec.encryptWithPrefix(encryptedKey, cipherIv,
				Integer.toString(pointCount));
		beginEdit();
		editor.putString("param002", points);
		if (commit) {
			commitEdit();
		}
		return this;
	}

}
