/*
 * Records user activity rows in a SQLite table named ua, inside a file under the app's storage
 * root, and periodically uploads unsent rows to a server. syncWithServer, usually reached through
 * uploadRecords and UploadLogTask, encrypts version info, pending rows from buildPayload and score
 * records, then posts them. On an "OK:" reply it marks rows sent and applies lesson updates,
 * preference maps and coin commands from the JSON reply. The static loggedIds list links
 * buildPayload to markSent. Timing and running flags live in AppSettings.
 */
package com.evdatix.latihansoalsma.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivityManager {
    Context context;
    boolean enabled;
    String serverUrl;
    ScoreManager settings;
    String logPath;
    AppSettings prefs;
    /**
     * Ids of the rows placed in the last payload. The list is static, so every instance shares it
     * and each buildPayload call overwrites it.
     */
    private static ArrayList loggedIds;

    public UserActivityManager(Context context) {
        super();
        this.context = context;
        this.prefs = new AppSettings(this.context);
        // Must match the path built in logActivity, since both read and write the same ua table.
        this.logPath = StoragePaths.getStorageRoot(this.context) + File.separator + "fsys001.dat";
        // Online state is sampled once here, so a manager created offline never syncs, even if the
        // device connects later.
        this.enabled = HttpHelper.isOnline(this.context);
        this.settings = new ScoreManager(this.context);
        this.serverUrl = this.prefs.getUaServerUrl();
    }

    /**
     * Static entry point that needs no instance; any failure, including a missing database file,
     * is swallowed so logging never throws to the caller.
     */
    public static void logActivity(Context context, int type, int category,
                                   int result, String msg1, String msg2, String msg3,
                                   String msg4) {
        try {
            String logPath = StoragePaths.getStorageRoot(context) + File.separator + "fsys001.dat";
            insertRecord(logPath, type, category, result, msg1, msg2, msg3, msg4);
        } catch (Exception e) {
            // ok, something was not right
        }
    }

    /**
     * Opens the existing database read-write for each insert and closes it in finally, so no
     * connection is held between calls. The database file and the ua table must already exist,
     * because this method never creates them.
     */
    public static void insertRecord(String logPath, int type, int category,
                                    int result, String msg1, String msg2, String msg3, String msg4) {
        SQLiteDatabase db = null;
        try {
            // open connection to database
            db = SQLiteDatabase.openDatabase(logPath, null,
                    SQLiteDatabase.OPEN_READWRITE);
            String table = "ua";
            ContentValues values = new ContentValues();
            values.put("actype", type);
            values.put("accat", category);
            values.put("acresult", result);
            // time in seconds
            values.put("acdtm", (int) (System.currentTimeMillis() / 1000));
            // Flag 1 is the value loadRecords selects by default, and markSent replaces it with 2
            // once the row is uploaded.
            values.put("acflag", 1); // new record
            values.put("acmsg1", msg1);
            values.put("acmsg2", msg2);
            values.put("acmsg3", msg3);
            values.put("acmsg4", msg4);

            long inserted = db.insert(table, null, values);
            // insert returns -1 on failure instead of throwing, so the failure is only logged.
            if (inserted == -1) {
                Log.e("UAManager.log: log error", "failed inserting data");
            }
        } catch (Exception e) {
            // if anything wrong, just skip it, we don't care
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns true only when the server accepted the upload and its reply was parsed without
     * error. For example, with a 3600000 ms interval, a last log 4000000 ms ago triggers a run,
     * while one 1000000 ms ago does not unless a stale run flag exists.
     */
    final boolean syncWithServer() {
        boolean updateChecked = false;
        if (!this.enabled) {
            return false;
        }

        long pt = this.prefs.getLogDtm();
        long rlt = this.prefs.getRunLogDtm();
        long t = System.currentTimeMillis();
        boolean willRun = false;
        if (t == -1) {
            willRun = true;
        } else {
            // A run flag of -1 means no run is marked, and a flag older than the UA timeout is
            // treated as an abandoned run; otherwise the time since the last attempt decides.
            if (rlt != -1 && (t - rlt) >= this.prefs.getUaTimeout()) {
                // a previous attempt did not finish in time, restart
                willRun = true;
            } else if ((t - pt) >= this.prefs.getUaInterval()) {
                willRun = true;
            }
        }
        if (!willRun) {
            return false;
        }

        // set process running flag to prevent another process from starting
        // concurrently
        this.prefs.touchRunLogDtm();
        // From here every path, success or failure, ends by touching the log time and clearing the
        // run flag, so a failed attempt still waits a full interval before retrying.
        try {
            String encodedEmail = this.prefs.getEncodedEmail();

            // One IV is shared by all three payloads, each encrypted with the encoded email.
            // buildPayload runs here, before markSent, and refills loggedIds.
            String iv = AesCipher.generateIv();
            String encryptedVersions = TextCodec.encryptWithPrefix(encodedEmail, iv, this.prefs.buildVersionJson().toString());
            String encryptedActivities = TextCodec.encryptWithPrefix(encodedEmail, iv, buildPayload().toString());
            String encryptedRec = TextCodec.encryptWithPrefix(encodedEmail, iv, this.settings.exportRecordsJson().toString());
            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("ver", encryptedVersions));
            params.add(new BasicNameValuePair("ua", encryptedActivities));
            params.add(new BasicNameValuePair("tr", encryptedRec));

            String resp = HttpHelper.postWithUid(this.prefs, this.serverUrl,
                    params, null);
            // The reply is decrypted with the same encoded email, and element 1 of the split
            // result is used as the plain reply text.
            String resp1[] = TextCodec.splitAndDecrypt(encodedEmail, resp);
            resp = resp1[1];
            boolean uaLogged = false;
            // Only a reply starting with "OK:" counts as accepted. Uploaded rows get flag 2 and
            // score records are flagged before the body is parsed, so they stay marked sent even
            // if parsing later fails.
            if ((resp != null) && (resp.startsWith("OK:"))) {
                markSent(null);
                this.settings.flagRecords(null);
                uaLogged = true;
            }
            if (uaLogged) {
                // now check for version update
                updateChecked = true;
                try {
                    String lessonVersion = this.prefs.getLessonVer();
                    // Drops the three-character "OK:" prefix; the rest must be a JSON object, or
                    // the catch below resets updateChecked.
                    String payload = resp.substring(3);
                    JSONObject json = new JSONObject(payload);
                    JSONObject latestVersions = null;
                    // Each section is optional, so a missing key leaves its variable null and that
                    // step is skipped.
                    try {
                        latestVersions = json.getJSONObject("latestver");
                    } catch (Exception e) {
                    }
                    JSONArray uprs = null;
                    try {
                        uprs = json.getJSONArray("preferences");
                    } catch (Exception e) {
                    }
                    JSONArray commands = null;
                    try {
                        commands = json.getJSONArray("commands");
                    } catch (Exception e) {
                    }
                    // check lesson version
                    if (latestVersions != null
                            && latestVersions.optString("les", null) != null) {
                        String les1 = latestVersions.getString("les");

                        // Versions are compared as longs, so both must be numeric text. For
                        // example, "12" against a stored "11" triggers a download, while "11"
                        // against "11" does not.
                        if (Long.parseLong(les1) > Long.parseLong(lessonVersion)) {
                            // download the update
                            boolean downloaded = FileDownloader.downloadUpdate(this.context);
                            if (downloaded) {
                                ContentRepository content = new ContentRepository(this.context);
                                content.updateTestVersion();
                                // Type 80 logs the lesson update with the old and new versions,
                                // using category and result 1/1 on success and 3/2 on a failed
                                // download.
                                insertRecord(logPath, 80,
                                        1, 1,
                                        lessonVersion, les1, "", "");
                            } else {
                                // download failed, log it
                                insertRecord(logPath, 80,
                                        3, 2,
                                        lessonVersion, les1, "", "");
                            }
                        }
                    }
                    // check upr version
                    if ((uprs != null && uprs.length() > 0)
                            && latestVersions != null && latestVersions.optString("upr", null) != null) {
                        // Preferences are applied only when the reply has a non-empty list and an
                        // upr version higher than the stored one.
                        String currentUprVer = this.prefs.getUprefVer();
                        String newUprVer = latestVersions.getString("upr");
                        if (Long.parseLong(newUprVer) > Long.parseLong(currentUprVer)) {
                            // there is a new version of user preferences
                            HashMap prefs = new HashMap();
                            String content = "";
                            // Each entry needs both key and value strings. The log text joins them
                            // as key=value; pairs, e.g. entries a/1 and b/2 give "a=1;b=2;".
                            for (int i = 0; i < uprs.length(); i++) {
                                JSONObject node = uprs.getJSONObject(i);
                                String key = node.getString("key");
                                String val = node.getString("value");
                                prefs.put(key, val);
                                content += key + "=" + val + ";";
                            }
                            // save the new map
                            this.prefs.setPreferenceMap(prefs, true);
                            this.prefs.setVersions(null, null, newUprVer,
                                    null, true);
                            // Type 70 logs the preference change with the old and new versions and
                            // the joined content.
                            logActivity(context, 70,
                                    1, 1,
                                    currentUprVer, newUprVer, content, "");

                        }
                    }
                    // now handle commands
                    if (commands != null && commands.length() > 0) {
                        for (int i = 0; i < commands.length(); i++) {
                            JSONObject cmdNode = commands.getJSONObject(i);
                            String code = cmdNode.getString("com");
                            // addcoin carries a transaction id in param1 and a coin count in
                            // param2; any other code, including updatefile, does nothing.
                            if ("addcoin".equals(code)) {
                                // get parameters
                                String tid = cmdNode.getString("param1");
                                int coins = cmdNode.getInt("param2");
                                // check the validity of the transaction id
                                // it must be a new one
                                // and it must not be expired
                                String ds = TimeUtils.formatDate(System.currentTimeMillis(), null);
                                ds = ds.substring(0, 8);
                                String dse = tid.substring(tid.length() - 8,
                                        tid.length());
                                boolean valid;
                                boolean notexpired = (Long.valueOf(ds) <= Long
                                        .valueOf(dse));
                                // An id already in the used set is rejected, so a repeated command
                                // adds coins at most once; an accepted id is stored right after
                                // its coins are added.
                                HashSet ids = this.settings.getUsedItems();
                                boolean isNew = (ids.contains(tid) == false);
                                valid = notexpired && isNew;
                                // Type 71 logs the command either way. A rejection uses category
                                // and result 2/2 and appends new= and exp= flags, e.g.
                                // "new=false;exp=false" for a reused id.
                                if (valid) {
                                    // update coin count
                                    this.settings.addCoins(coins, true);
                                    this.settings.addUsedItem(tid, true);
                                    // log
                                    logActivity(context, 71,
                                            1, 1,
                                            code, tid, String.valueOf(coins),
                                            "");
                                } else {
                                    // log failure
                                    logActivity(context, 71,
                                            2, 2,
                                            code, tid, String.valueOf(coins),
                                            "new=" + String.valueOf(isNew)
                                                    + ";exp="
                                                    + String.valueOf(!notexpired));
                                }
                            } else if ("updatefile".equals(code)) {
                                // no action for this command
                            }
                        }

                    }
                    // successful post, save LogDtm as a signal for the next log event
                    this.prefs.touchLogDtm();
                    // Clearing the run flag lets the next sync be decided by the interval alone.
                    this.prefs.clearRunLogDtm();
                } catch (Exception e) {
                    // something was wrong
                    updateChecked = false;
                    // A parse error still counts as an attempt, so the next sync waits a full
                    // interval.
                    this.prefs.touchLogDtm();
                    this.prefs.clearRunLogDtm();
                }
            } else {
                // log was not done
                // record logDtm to prevent another retry too soon
                this.prefs.touchLogDtm();
                this.prefs.clearRunLogDtm();
                updateChecked = false;
            }

        } catch (Exception e) {
            // Network, encryption and decryption failures land here, and the same time bookkeeping
            // runs so a retry is not immediate.
            e.printStackTrace();
            this.prefs.touchLogDtm();
            this.prefs.clearRunLogDtm();
            updateChecked = false;
        }
        return updateChecked;
    }

    /**
     * Returns UserActivityRecord rows whose acflag equals flag, or 1 when flag is null. The
     * database is opened read-only, and the cursor and connection are both closed before
     * returning.
     */
    public ArrayList loadRecords(Integer flag) {
        String[] colNames = new String[]{"id", "actype",
                "accat", "acresult", "acdtm", "acflag",
                "acmsg1", "acmsg2", "acmsg3", "acmsg4"};
        String whereClause = String.format("%s=?", "acflag");
        String flg = String.valueOf((flag == null) ? 1 : flag);
        String[] whereArgs = new String[]{flg};
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.logPath, null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = db.query("ua", colNames, whereClause.toString(),
                whereArgs, null, null, null);

        ArrayList records = new ArrayList();
        // iterate through the dataset and build records
        while (cursor.moveToNext()) {
            UserActivityRecord r = new UserActivityRecord();
            r.recordId = cursor.getInt(cursor.getColumnIndex("id"));
            r.type = cursor.getInt(cursor.getColumnIndex("actype"));
            r.category = cursor.getInt(cursor.getColumnIndex("accat"));
            r.result = cursor.getInt(cursor.getColumnIndex("acresult"));
            r.time = cursor.getString(cursor.getColumnIndex("acdtm"));
            r.flag = cursor.getInt(cursor.getColumnIndex("acflag"));
            r.message1 = cursor.getString(cursor.getColumnIndex("acmsg1"));
            r.message2 = cursor.getString(cursor.getColumnIndex("acmsg2"));
            r.message3 = cursor.getString(cursor.getColumnIndex("acmsg3"));
            r.message4 = cursor.getString(cursor.getColumnIndex("acmsg4"));
            records.add(r);
        }
        // close the cursor and the connection
        cursor.close();
        db.close();
        return records;
    }

    // upload data in a asynchronous task
    public void uploadRecords() {
        // first, determine if this is a new session
        // depending on that, may need to insert a termination record
        this.checkSession();

        // now, go upload the logs, if any
        new UploadLogTask(this).execute();
    }

    /**
     * Collates active records into a JSONObject
     */
    public JSONObject buildPayload() {
        JSONObject result = new JSONObject();
        JSONArray jsRecords = new JSONArray();
        ArrayList recs = loadRecords(1);
        // A fresh list is built on every call, so markSent later marks only the rows from this
        // latest payload.
        loggedIds = new ArrayList();
        try {
            // process live records only
            for (UserActivityRecord r : (ArrayList<UserActivityRecord>) recs) {
                JSONObject jr = new JSONObject();
                jr.put("i", r.recordId);
                jr.put("ty", r.type);
                jr.put("c", r.category);
                jr.put("r", r.result);
                jr.put("t", r.time);
                jr.put("f", r.flag);
                jr.put("m1", r.message1);
                jr.put("m2", r.message2);
                jr.put("m3", r.message3);
                jr.put("m4", r.message4);
                jsRecords.put(jr);
                // Ids are kept as strings because markSent binds them as selection arguments.
                loggedIds.add(String.valueOf(r.recordId));
            }
            result.put("ua", jsRecords);

        } catch (JSONException e) {
            // uh oh, something was wrong, clear the id list
            loggedIds.clear();
        }
        // On a JSON failure the id list has been emptied, so a following markSent marks nothing
        // and returns true.
        return result;
    }

    /**
     * Update the results of a log posting
     *
     * @param flag
     */
    public boolean markSent(Integer flag) {
        // first, make sure we are armed with info
        if (loggedIds == null) {
            // false means buildPayload has never run in this process.
            return false;
        }
        if (loggedIds.size() == 0) {
            // nothing to do.
            return true;
        }
        // try processing result
        SQLiteDatabase db = SQLiteDatabase.openDatabase(logPath, null,
                SQLiteDatabase.OPEN_READWRITE);
        // prepare values to be updated
        ContentValues values = new ContentValues();
        // The default sent flag is 2, which loadRecords(null) no longer selects.
        values.put("acflag", (flag == null) ? 2 : flag);
        // Builds one "?" per id joined by commas, e.g. three ids give "id in(?,?,?)".
        ArrayList p = TextCodec.repeatValue(loggedIds, "?");
        String placeHolder = TextCodec.joinList((List) p, ",");
        int updated = db.update("ua", values, "id"
                        + " in(" + placeHolder + ")",
                (String[]) loggedIds.toArray(new String[0]));
        // Fewer updated rows than ids returns false, e.g. when a row was deleted after the payload
        // was built; rows already updated keep their new flag.
        if (updated < loggedIds.size()) {
            // something was wrong
            db.close();
            return false;
        }
        // everything went well
        db.close();
        return true;
    }

    /**
     * Returns true when a new session starts. For example, with a 30 minute maximum inactivity and
     * last activity 40 minutes ago, a type 0 termination row records the start, the last activity
     * and their difference in ms, then both times reset to now.
     */
    public boolean checkSession() {
        // find out the condition of the start time
        // if the start time is 0
        // this is a new session, set the start time
        // otherwise
        // check it against the last activity time
        // if the interval is greater than the allowed inactive period
        // then we have a new session
        // otherwise
        // continue with the session
        boolean isNew = true;
        long st = this.prefs.getSessionStart();
        if (st <= 0) {
            // this is the very first log of the app, or this is a reinstall
            this.prefs.setSessionStart(System.currentTimeMillis());
            // update last activity time
            this.prefs.setSessionActivity(System.currentTimeMillis());
        } else {
            // need to check the activity time vs the current time
            long at = this.prefs.getSessionActivity();
            // isNew stays true on this path as well; only a recent activity time makes the session
            // continue.
            if (at <= 0) {
                // no activity recorded yet, update the activity time
                this.prefs.setSessionActivity(System.currentTimeMillis());
            } else {
                // now find out the period between activities
                long now = System.currentTimeMillis();
                if (now - at > this.prefs.getUaSessionMaxInactive()) {
                    // not quite active, better stop this session
                    // insert termination signal
                    insertRecord(logPath, 0, 1,
                            0, String.valueOf(st),
                            String.valueOf(at), String.valueOf(at - st), "");
                    // record new start time and last activity
                    this.prefs.setSessionStart(now);
                    this.prefs.setSessionActivity(now);
                } else {
                    // update last activity time
                    this.prefs.setSessionActivity(now);
                    // this is a continuing session
                    isNew = false;
                }
            }
        }
        return isNew;
    }
}
