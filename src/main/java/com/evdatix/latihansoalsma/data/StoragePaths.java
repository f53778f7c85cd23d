/*
 * Builds file paths and download URLs from AppSettings values. Every file path starts at
 * getStorageRoot, which chooses the app's external or internal files directory from the storage
 * setting. Lesson, question and temp paths add names formed from settings patterns. Download URLs
 * get a uid parameter that carries the user id, encrypted.
 */
package com.evdatix.latihansoalsma.data;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StoragePaths {
	
	public static String getStoragePath(Context context, String key) {
		AppSettings settings = new AppSettings(context);
		// The key fills the format slot of the question file pattern from settings. QuizRepository
		// opens its question file from this path.
		return getStorageRoot(context) + File.separator + String.format(settings.getQaFilePattern(), key);
	}

	public static String getStorageRoot(Context context) {
		AppSettings settings = new AppSettings(context);
		// storage setting 2 selects the external files directory
        return settings.getAppStorage() == 2 ?
            getExternalDir(context) : getInternalDir(context);
	}

	public static String getInternalDir(Context context) {
		// Adds a nested "files" directory under the app's internal files directory.
		return context.getFilesDir().getAbsolutePath() + File.separator + "files";
	}
	
	public static String getExternalDir(Context context) {
        // Passing null asks for the root of the app-specific external files directory.
        return context.getExternalFilesDir(null).getAbsolutePath();
	}

	public static String getTempPath(Context context, String key) {
		AppSettings settings = new AppSettings(context);
		return getTempDir(context) + File.separator + String.format(settings.getQaArchiveFilePattern(), key);
	}

	public static String getTempDir(Context context) {
		// Temp files sit in a "temp" subdirectory of whichever root is active.
		return getStorageRoot(context) + File.separator + "temp";
	}

	public static String getDbPath(Context context) {
		AppSettings settings = new AppSettings(context);
		return getStorageRoot(context) + File.separator + settings.getLessonFileName();
	}

    public static String getTempDbPath(Context context) {
        AppSettings settings = new AppSettings(context);
        return getTempDir(context) + File.separator + settings.getTestArchiveFileName();
    }

	public static String getBaseQaPath(Context context) {
		return getStorageRoot(context) + File.separator + "baseqa.html";
	}

	public static String getBaseQaSolutionPath(Context context) {
		return getStorageRoot(context) + File.separator + "baseqasolution.html";
	}

    public static String getTestFileUrl(Context context) {
        AppSettings settings = new AppSettings(context);
        String url = settings.getUrlTestFilePattern();
        return appendUid(settings, url);
    }

    public static String getQuestionFileUrl(Context context, String key) {
        AppSettings settings = new AppSettings(context);
        String url = String.format(settings.getUrlQuestionFilePattern(), key);
        return appendUid(settings, url);
    }

    /**
     * The uid is encrypted with the encoded email as key and a fresh random IV on each call, so
     * the parameter differs on every URL built, even for the same user. The IV text comes first,
     * then the cipher text.
     */
    private static String appendUid(AppSettings settings, String url) {
        String uid = settings.getUid();
        String code = TextCodec.encryptWithPrefix(settings.getEncodedEmail(), AesCipher.generateIv(), uid);

        try {
            // URL encoding is needed because Base64 can contain +, / and =, and the DEFAULT cipher
            // text also holds line breaks.
            code = URLEncoder.encode(code, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this fallback only appears if the encoding lookup
            // still fails.
            code = "error+generating+uid";
        }

        // An existing query string gets &uid, and otherwise ?uid starts one. For example, q.db
        // becomes q.db?uid=..., and q.db?v=1 becomes q.db?v=1&uid=....
        if (url.contains("?")) {
            url += "&uid=" + code;
        }
        else {
            url += "?uid=" + code;
        }
        return url;
    }

}
