/*
 * Builds a quiz from a lesson's SQLite question file. loadQuiz opens the file at the path
 * StoragePaths gives for the lesson id and reads the level, group and question ids for the
 * requested levels. It then picks groups and questions at random per level. Next it loads the
 * chosen questions' text and decrypts it with TextCodec, using the email-based key from
 * AppSettings and an IV read from the param table. Each question's answers are shuffled, and
 * everything goes into a CarouselState that is reset before it is returned.
 */
package com.evdatix.latihansoalsma.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class QuizRepository {
	Context context;
	
	public QuizRepository(Context context) {
		this.context = context;
	}
	
	/**
	 * Checks only that a file exists at the storage path built from dbName; the file is not
	 * opened.
	 */
	public static boolean databaseExists(Context context, String dbName) {
		String path = StoragePaths.getStoragePath(context, dbName);
		File file = new File(path);
		return file.exists();
	}

	public CarouselState loadQuiz(QuizConfig config) {
		CarouselState carousel = new CarouselState();

		// The file is opened read-only because the method never writes. NO_LOCALIZED_COLLATORS
		// skips setting up the locale collation table.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(StoragePaths.getStoragePath(context, config.lessonId),
                null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		String[] fields = new String[]{"level", "group_id", "question_id"};
		
		// rc counts levels with a positive question count, and each such level adds one ?
		// placeholder. For example, counts {1:3, 2:0, 3:2} give "level in (?,?)" with arguments
		// "1" and "3", in HashMap iteration order.
		int rc = 0;
		ArrayList<String> levels = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		sb.append("level in (");
		for (Integer level: config.levelCounts.keySet()) {
			Integer count = config.levelCounts.get(level);
			if (count > 0) {
				rc++;
				levels.add(level.toString());
				if (rc == 1)
					sb.append("?");
				else
					sb.append(",?");
			}
		}
		sb.append(")");
		
		Cursor cursor = db.query("qa", fields, sb.toString(), levels.toArray(new String[0]), null, null, null);
		HashMap<String, ArrayList<LessonInfo>> grouped = new HashMap<String, ArrayList<LessonInfo>>();
		HashMap<Integer, HashMap<String, ArrayList<LessonInfo>>> levelGroups = 
				new HashMap<Integer, HashMap<String, ArrayList<LessonInfo>>>(); 
		HashMap<String, LessonInfo> candidates = new HashMap<String, LessonInfo>();

		int recordCount = 0;

		while (cursor.moveToNext()) {
			recordCount++;
			LessonInfo page = new LessonInfo();
			page.level = cursor.getInt(cursor.getColumnIndex("level"));
			page.groupId = cursor.getString(cursor.getColumnIndex("group_id"));
			page.questionId = cursor.getString(cursor.getColumnIndex("question_id"));
			
			ArrayList<LessonInfo> pages = grouped.get(page.level + ":" + page.groupId);
			if (pages == null) {
				pages = new ArrayList<LessonInfo>();
				grouped.put(page.level + ":" + page.groupId, pages);
			}
			
			pages.add(page);
			
			// The same pages list sits in both maps and is keyed by level and group id, so a group
			// spanning levels carries only this level's rows.
			HashMap<String, ArrayList<LessonInfo>> levelMap = levelGroups.get(page.level);
			if (levelMap == null) {
				levelMap = new HashMap<String, ArrayList<LessonInfo>>();
				levelGroups.put(page.level, levelMap);
			}
			
			levelMap.put(page.groupId, pages);
		}
		cursor.close();
		
		// for each requested level pick question groups, then random questions within each group
		// LevelGroups is a structure of level->groups
		HashMap<Integer, HashMap<String, ArrayList<LessonInfo>>> candidateGroups =
				new HashMap<Integer, HashMap<String, ArrayList<LessonInfo>>>();  
		for (Integer key: config.levelCounts.keySet()) {
			Integer questions = config.levelCounts.get(key);
			if (questions > 0) {
				// get group of questions based on level
				HashMap<String, ArrayList<LessonInfo>> obtained = levelGroups.get(key);
				
				// when there are more groups than requested questions, pick that many groups at random
				if (obtained.size() > questions) {
					HashMap<String, ArrayList<LessonInfo>> out = new HashMap<String, ArrayList<LessonInfo>>();
					String[] keys = obtained.keySet().toArray(new String[0]);

					// Keys are drawn with replacement, so the loop runs until that many distinct
					// groups are in out. With 5 groups and 3 questions, it stops once 3 different
					// keys have been hit.
					while (out.size() < questions) {
						int r = (int)Math.floor(Math.random() * keys.length);
						out.put(keys[r], obtained.get(keys[r]));
					}
					obtained = out;
				}

				candidateGroups.put(key, obtained);
				// needed counts the groups not yet processed, and remaining counts the questions
				// not yet assigned.
				Integer needed = obtained.size();
				HashMap<String, HashSet<String>> selections = new HashMap<String, HashSet<String>>();
				Integer remaining = questions;

				for (String group: obtained.keySet()) {							
					// number of questions to draw from this group; with fewer groups than questions
					// the remaining questions are spread over the remaining groups
					Integer outstandingQuestions = 1;
					// For example, 7 questions over 3 groups ask for ceil(7/3)=3, then
					// ceil(4/2)=2, then ceil(2/1)=2, totalling 7 when each group holds enough.
					if (obtained.size() < questions)
						outstandingQuestions = (int)Math.ceil(remaining / (double)needed);

					HashSet<String> selected = new HashSet<String>();
					selections.put(group, selected);
					// Draws until the set holds that many distinct question ids, or the whole group,
					// since repeats add nothing.
					while (selected.size() < outstandingQuestions && selected.size() < obtained.get(group).size()) {
						int r = (int)Math.floor(Math.random() * obtained.get(group).size());
						LessonInfo info = obtained.get(group).get(r);
						selected.add(info.questionId);
						candidates.put(info.questionId, obtained.get(group).get(r));
					}
					// Subtracting the count actually drawn moves a small group's shortfall onto
					// the groups that follow.
					remaining -= selected.size();
					needed -= 1;
				}
			}	
		}

		// The second query fetches text columns for the chosen ids only. Its placeholders are
		// built the same way as the level filter.
		String[] qaFields = new String[]{"question_id", "question", "answer_key", 
				"answer1", "answer2", "answer3", "answer4", "answer5", "explanation"};
		sb = new StringBuilder();
		int answerCount = 0;
		ArrayList<String> questionIds = new ArrayList<String>();
		sb.append("question_id in (");
		for (LessonInfo q: candidates.values()) {
			answerCount++;
			if (answerCount == 1)
				sb.append("?");
			else
				sb.append(",?");
			questionIds.add(q.questionId);
		}
		sb.append(")");
		
		// file key
		AppSettings settings = new AppSettings(context);
		// The encoded email from AppSettings is the AES key string for every encrypted column read
		// below.
		String fileKey = settings.getEncodedEmail();
		
		// The IV is the value column of the param row keyed param1; if there are several rows, the
		// last one read is kept.
		Cursor param = db.rawQuery("select value from param where key='param1'", null);
		String iv = "";
		while (param.moveToNext()) {
			iv = param.getString(0);
		}
		param.close();
		
		Cursor qa = db.query("qa", qaFields, sb.toString(), questionIds.toArray(new String[0]), null, null, null);
		while (qa.moveToNext()) {	
			recordCount++;
			// Each row is matched back, by question id, to the LessonInfo picked earlier.
			LessonInfo ex = candidates.get(qa.getString(qa.getColumnIndex("question_id")));
			ex.lessonId = config.lessonId;
			ex.question = TextCodec.decryptWithPrefix(fileKey, iv, qa.getString(qa.getColumnIndex("question")));
			ex.solution = TextCodec.decryptWithPrefix(fileKey, iv, qa.getString(qa.getColumnIndex("explanation")));
			
			// answer_key is compared with indexes 0 to 4 of q, so it names the answer column
			// counting from zero.
			Integer answerId = Integer.valueOf(qa.getString(qa.getColumnIndex("answer_key")));
			String q[] = new String[] {
					TextCodec.decryptWithPrefix(fileKey, iv, qa.getString(qa.getColumnIndex("answer1"))),
					TextCodec.decryptWithPrefix(fileKey, iv, qa.getString(qa.getColumnIndex("answer2"))),
					TextCodec.decryptWithPrefix(fileKey, iv, qa.getString(qa.getColumnIndex("answer3"))),
					TextCodec.decryptWithPrefix(fileKey, iv, qa.getString(qa.getColumnIndex("answer4"))),
					TextCodec.decryptWithPrefix(fileKey, iv, qa.getString(qa.getColumnIndex("answer5")))
					};
			
			// Builds a random permutation of 0 to 4 by rejection, drawing until all five distinct
			// indexes have appeared.
			ArrayList<Integer> shuffledQ = new ArrayList<Integer>();
			while (shuffledQ.size() < q.length) {
				Integer n = (int)Math.floor(Math.random() * q.length);
				if (!shuffledQ.contains(n))
					shuffledQ.add(n);
			}
			
			// ex.answerKey becomes the shown position of the correct answer. For example, order
			// [3,0,4,1,2] with answer_key 4 gives 2.
			for (int i = 0; i < q.length; i++) {
				ex.answers.add(q[shuffledQ.get(i)]);
				if (shuffledQ.get(i).equals(answerId))
					ex.answerKey = i;
			}
		}
		qa.close();
		db.close();

		// The title is the formatted current time with its last three characters removed.
		String now = TimeUtils.formatTimestamp(System.currentTimeMillis(), null);
		carousel.title = now.substring(0, now.length() - 3);
		carousel.lessonId = config.lessonId;
		carousel.lessonName = config.lessonName;
		carousel.drillType = config.drillType;
		carousel.level = config.level;
		// Counts distinct question ids picked, which can be below the requested total when groups
		// run short.
		carousel.questionCount = candidates.size();
		for (LessonInfo c: candidates.values()) {
			carousel.questions.add(c);
		}
		carousel.reset();
		
		return carousel;
	}
}
