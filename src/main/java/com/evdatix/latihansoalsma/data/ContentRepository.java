/*
 * Reads the study catalogue (submajors, subjects and lessons) from the app's SQLite database in
 * read-only mode and turns each row into a model object. Numeric and rule fields are stored
 * encrypted: each query reads the param1 value from the param table and uses it, with the user's
 * encoded email, to decrypt them through TextCodec. A second encrypted copy of each value,
 * prefixed with the checksum text and the row's id, is compared with the first, and any mismatch
 * replaces the values with sentinels. Every method opens and closes its own database connection.
 */
package com.evdatix.latihansoalsma.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ContentRepository 
{
	Context context;
	
	public ContentRepository(Context context)
	{
		this.context = context;	
	}
	
    /**
     * Loads lessons for one subject when subjectId is non-null, ignoring lessonIds, or otherwise
     * for a list of lesson ids, ordered by lesson id in both cases. A null subjectId together with
     * null lessonIds returns an empty list without querying. A row that fails to decrypt or parse
     * throws out of the method; it is not skipped.
     */
    private ArrayList queryLessons(String[] lessonIds, String subjectId) 
    {
    	AppSettings appSettings = new AppSettings(context);
        SQLiteDatabase db= SQLiteDatabase.openDatabase(StoragePaths.getDbPath(context),null,SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        String encodedEmail = appSettings.getEncodedEmail();
        String param1 = "";
        {
        	// If the param table holds several param1 rows, the last one read wins.
        	Cursor paramCursor = db.rawQuery("select value from param where key='param1'", null);
        	while (paramCursor.moveToNext())
        		param1 = paramCursor.getString(0);
        	paramCursor.close();
        }
        String checksumText = appSettings.getChecksumText();
        
        ScoreManager scoreManager = new ScoreManager(context);
        HashSet<String> unlockedLessons = scoreManager.getUnlockedLessons();
        AppSettings appSetting = new AppSettings(context); 
        HashSet<String> favoriteLessons = appSetting.getFavoriteLessons();
        HashMap<String, String> qaMap = appSetting.getQaMap();

		String sql;
		String[] selectionArgs;
        if (subjectId != null)
        {
        	sql = "select l.lessonid, l.lessonname, l.lessondesc, l.lessonver, l.param1, l.param2, l.param3, l.param4, l.maxlevel, l.ruleid,  l.subjectid, sj.subjectname, sj.submajorid, sm.submajorname  " +
        					   "from lesson l inner join subject sj on l.subjectid=sj.subjectid inner join submajor sm on sj.submajorid=sm.submajorid where l.subjectid=? order by lessonid";        	
        	selectionArgs = new String[]{subjectId};
        }
        else
	    {
    		if (lessonIds == null) { db.close(); return new ArrayList(); }
    		// Builds one placeholder per id, so three ids give "?, ?, ?" and the ids are bound as
    		// arguments instead of being pasted into the SQL.
    		StringBuilder sb = new StringBuilder();
    		selectionArgs = new String[lessonIds.length];
    		for (int i = 0; i < lessonIds.length; i++)
    		{
    			if (i == 0)
    			{
    				sb.append("?");
    			}
    			else
    			{
    				sb.append(", ?");
    			}
    			selectionArgs[i] = String.valueOf(lessonIds[i]);
    		}
    		
	       sql = "select l.lessonid, l.lessonname, l.lessondesc, l.lessonver, l.param1, l.param2, l.param3, l.param4, l.maxlevel, l.ruleid,  l.subjectid, sj.subjectname, sj.submajorid, sm.submajorname  " +
					   "from lesson l inner join subject sj on l.subjectid=sj.subjectid " +
					   "inner join submajor sm on sj.submajorid=sm.submajorid " +
					   "where l.lessonid in ("+sb.toString()+") "+
					   "order by lessonid";	
	    }
        
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        
        
        ArrayList result = new ArrayList();
        while (cursor.moveToNext()) 
        {
    	 	Lesson lesson = new Lesson();
	        lesson.lessonId = cursor.getString(0);
	        lesson.lessonName = cursor.getString(1);
	        lesson.lessonDesc = cursor.getString(2);

	        // The param1 column must decrypt to a decimal integer; anything else throws
	        // NumberFormatException.
	        lesson.param1Value = Integer.valueOf(TextCodec.decryptWithPrefix(encodedEmail, param1, cursor.getString(4)));
	        lesson.maxLevel = cursor.getInt(8);
	        lesson.ruleId = cursor.getString(9);
	        // A lesson is locked unless ScoreManager lists its id as unlocked.
	        lesson.isLocked = !unlockedLessons.contains(lesson.lessonId);
	        lesson.isFavorite = favoriteLessons.contains(lesson.lessonId);
	        
	        lesson.lessonVersion = cursor.getString(3); //lessonver
	        // Keeps the default qaVersion of "0" when the qa map has no entry for this lesson.
	        lesson.qaVersion = qaMap.get(lesson.lessonId) == null ? lesson.qaVersion : qaMap.get(lesson.lessonId); //qav
	        
	        lesson.submajorId = cursor.getString(12);
	        lesson.submajorName = cursor.getString(13);
	        lesson.subjectId = cursor.getString(10);
	        lesson.subjectName = cursor.getString(11);
	        
	        //parameters security
	        String param2 = TextCodec.decryptWithPrefix(encodedEmail, param1, cursor.getString(5));
	        // Each check column decrypts to checksumText + lessonId + value. The key is the first
	        // checksumText.length() + lessonId.length() characters and the rest is the value: with
	        // checksum text "abc" and lesson "12", "abc1250" splits into key "abc12" and value 50.
	        // A decrypted string shorter than the key throws.
	        String param2Key = param2.substring(0, checksumText.length()+lesson.lessonId.length());
	        int param2Value = Integer.valueOf(param2.substring(param2Key.length()));
	        String param4 = TextCodec.decryptWithPrefix(encodedEmail, param1, cursor.getString(7));
	        String param4Key = param4.substring(0, checksumText.length()+lesson.lessonId.length());
	        int param4Value = Integer.valueOf(param4.substring(param4Key.length()));
	        String param3 = TextCodec.decryptWithPrefix(encodedEmail, param1, cursor.getString(6));
	        String param3Key = param3.substring(0, checksumText.length()+lesson.lessonId.length());
	        String param3Value = param3.substring(param3Key.length());
	        // All three copies must carry this lesson's key and match param1Value, maxLevel and
	        // ruleId. If any of them differs, the lesson gets Integer.MAX_VALUE for param1Value
	        // and maxLevel and an empty ruleId instead of the stored values.
	        if (!param2Key.equals(checksumText+lesson.lessonId) || lesson.param1Value != param2Value ||
	        		!param4Key.equals(checksumText+lesson.lessonId) || lesson.maxLevel != param4Value ||
	        		!param3Key.equals(checksumText+lesson.lessonId) || !lesson.ruleId.equals(param3Value))
	        {
	            lesson.param1Value = Integer.MAX_VALUE;
	            lesson.maxLevel = Integer.MAX_VALUE;
	            lesson.ruleId = "";
	        }
	        result.add(lesson);                
       }
       cursor.close();
       db.close();

       return result;
    }
    
    /**
     * Loads the subjects of one submajor when subjectId is null; otherwise it loads the single
     * subject with that id and ignores submajorId. A subject is locked unless its id is in
     * ScoreManager's bought set.
     */
    public ArrayList querySubjects(String subjectId, String submajorId) 
    {
    	AppSettings appSettings = new AppSettings(context);
        SQLiteDatabase db= SQLiteDatabase.openDatabase(StoragePaths.getDbPath(context),null,SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        String encodedEmail = appSettings.getEncodedEmail();
        String param1 = "";
        {
        	Cursor paramCursor = db.rawQuery("select value from param where key='param1'", null);        	
        	while (paramCursor.moveToNext())
        		param1 = paramCursor.getString(0);
        	paramCursor.close();
        }
        String checksumText = appSettings.getChecksumText();
        ScoreManager scoreManager = new ScoreManager(context);
        HashSet<String> boughtLessons = scoreManager.getBoughtLessons();
        
		String sql;
		String[] selectionArgs;
        if (subjectId == null)
        {
        	sql = "select sj.subjectid, sj.subjectname, sj.subjectdesc, sj.param1, sj.param2, sj.submajorid, sm.submajorname  " +
        					   "from subject sj inner join submajor sm on sj.submajorid=sm.submajorid where sj.submajorid=? order by subjectid";        	
        	selectionArgs = new String[]{submajorId};
        }
        else
	    {
	       sql = "select sj.subjectid, sj.subjectname, sj.subjectdesc, sj.param1, sj.param2, sj.submajorid, sm.submajorname  " +
					   "from subject sj inner join submajor sm on sj.submajorid=sm.submajorid where sj.subjectid=? order by subjectid";
	       selectionArgs = new String[]{subjectId};
	    }
        
        
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        
        
        ArrayList result = new ArrayList();
        while (cursor.moveToNext()) 
        {
    	 	Subject subject = new Subject();
	        subject.subjectId = cursor.getString(0);
	        subject.subjectName = cursor.getString(1);
	        subject.subjectDesc = cursor.getString(2);
	        subject.param1Value = Integer.valueOf(TextCodec.decryptWithPrefix(encodedEmail, param1, cursor.getString(3)));
	        subject.isLocked = !boughtLessons.contains(subject.subjectId);
	        //parameters security
	        String param2 = TextCodec.decryptWithPrefix(encodedEmail, param1, cursor.getString(4));
	        // Uses the same split as for lessons: the first checksumText.length() +
	        // subjectId.length() characters form the key, and the rest must parse as an integer.
	        String param2Key = param2.substring(0, checksumText.length()+subject.subjectId.length());
	        int param2Value = Integer.valueOf(param2.substring(param2Key.length()));
	        subject.submajorId = cursor.getString(5);
	        subject.submajorName = cursor.getString(6);
            
	        // A subject whose check copy has the wrong key or value gets Integer.MAX_VALUE as
	        // param1Value.
	        if (!param2Key.equals(checksumText+subject.subjectId) || subject.param1Value != param2Value)
	        {
	            subject.param1Value = Integer.MAX_VALUE;
	        }
	        result.add(subject);                
       }
       cursor.close();
       db.close();

       return result;
    }
    
    public ArrayList getSubjectsBySubmajor(String submajorId)
    {
        return querySubjects(null, submajorId);       
    }
    
    public ArrayList getLessonsBySubjectId(String subjectId)
    {
        return queryLessons(null, subjectId);       
    }
    
    /**
     * The ids are bound as query parameters; a null array yields an empty list.
     */
    public ArrayList queryLessonsByIds(String[] lessonIds)
    {
        return queryLessons(lessonIds, null);       
    }
	
	/**
	 * Copies the database's testver param into the stored versions, passing null for the other
	 * three version arguments. With several testver rows each is written in turn, so the last one
	 * wins; with none, nothing is written.
	 */
	public void updateTestVersion()
	{
		AppSettings appSettings = new AppSettings(context);
	    SQLiteDatabase db= SQLiteDatabase.openDatabase(StoragePaths.getDbPath(context),null,SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	    Cursor cursor = db.rawQuery("select value from param where key='testver'", null);
	    while (cursor.moveToNext())
		{
    		String testver = cursor.getString(0);
    		appSettings.setVersions(null, null, null, testver, true);
		}
	    cursor.close();
	    db.close();
	}
	
	/**
	 * Returns every submajor ordered by id, checked the same way as subjects; isLocked is never
	 * set here, so it keeps its default of true.
	 */
	public ArrayList getSubmajors() 
	{
		AppSettings appSettings = new AppSettings(context); 
		SQLiteDatabase db = SQLiteDatabase.openDatabase(StoragePaths.getDbPath(context), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		String encodedEmail = appSettings.getEncodedEmail();
		String param1 = "";
	    {
	    	Cursor paramCursor = db.rawQuery("select value from param where key='param1'", null);
	    	while (paramCursor.moveToNext())
	    		param1 = paramCursor.getString(0);
	    	paramCursor.close();
	    }
		String checksumText = appSettings.getChecksumText();
		
		Cursor cursor = db.rawQuery("select submajorid, submajorname, submajordesc, param1, param2 from submajor order by submajorid", null);
		ArrayList result = new ArrayList();
		while (cursor.moveToNext()) 
		{
			Submajor submajor = new Submajor();
			submajor.submajorId = cursor.getString(0);
			submajor.submajorName = cursor.getString(1);
			submajor.submajorDesc = cursor.getString(2);
			submajor.param1Value = Integer.valueOf(TextCodec.decryptWithPrefix(encodedEmail, param1, cursor.getString(3)));
			//parameters security
			String param2 = TextCodec.decryptWithPrefix(encodedEmail, param1, cursor.getString(4));
			// The key is the first checksumText.length() + submajorId.length() characters; a
			// mismatch in key or value sets param1Value to Integer.MAX_VALUE below.
			String param2Key = param2.substring(0, checksumText.length() + submajor.submajorId.length());
			int param2Value = Integer.valueOf(param2.substring(param2Key.length()));
	        
			if (!param2Key.equals(checksumText+submajor.submajorId) || submajor.param1Value != param2Value)
			{
				submajor.param1Value = Integer.MAX_VALUE;
			}
			result.add(submajor);
		}
		cursor.close();
		db.close();
		
		return result;
	}
}
