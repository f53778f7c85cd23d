/*
 * Downloads a lesson's zipped question file over HTTP to a temporary path, extracts it into the
 * app's storage root and reports the outcome as a toast. The task takes the URL and the temporary
 * path as its two parameters. onPreExecute takes a partial wake lock and shows the progress
 * dialog. The background work streams the file and publishes percentages. onPostExecute releases
 * the lock, dismisses the dialog and, only on success, calls the dismiss listener so the caller
 * can unlock or open the lesson. The background result is null on success and an error message
 * otherwise.
 */
package com.evdatix.latihansoalsma;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.Toast;

import com.evdatix.latihansoalsma.data.StoragePaths;
import com.evdatix.latihansoalsma.data.ZipExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

class LessonDownloadTask extends AsyncTask<String, Integer, String> {
	private Context context;
	private PowerManager.WakeLock wakeLock;
	private ProgressDialog progressDialog;

	/**
	 * Called with a null dialog after a successful, uncancelled download; when it is null, nothing
	 * follows the success toast.
	 */
	DialogInterface.OnDismissListener dismissListener;
	
	public LessonDownloadTask(Context context, ProgressDialog progressDialog, DialogInterface.OnDismissListener dismissListener) {
		this.context = context;
		this.progressDialog = progressDialog;
		this.dismissListener = dismissListener;
	}

	/**
	 * Expects params[0] to be the file URL and params[1] the temporary file path. Returns null on
	 * success; every failure becomes a user-readable message instead of being thrown.
	 */
	protected String downloadFile(String... params) {
		String lessonUrl, tempPath, storageRoot, msg;
		int count, lengthOfFile, responseCode;
	    InputStream input;
	    OutputStream output;
	    byte data[];
	    long total;
	    HttpURLConnection connection;
		ZipExtractor zipExtractor;
		
		lessonUrl = params[0];
		tempPath = params[1];
		input = null;
	    output = null;
	    connection = null;
		try {
	        URL url = new URL(lessonUrl);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.connect();

	        // expect HTTP 200 OK, so we don't mistakenly save error report
	        // instead of the file
	        responseCode = connection.getResponseCode(); 
	        // A 404 means the lesson file is not on the server; any other non-200 code, e.g. 500,
	        // yields the connection message followed by " (HTTP 500).".
	        if (responseCode == HttpURLConnection.HTTP_NOT_FOUND)
	        	return this.context.getString(R.string.err_lessonfile_not_available);
	        else if (responseCode != HttpURLConnection.HTTP_OK) {
	        	return this.context.getString(R.string.err_please_check_connection) +
		        		" (HTTP " + connection.getResponseCode() + ").";
	        }

	        // this will be useful to display download percentage
	        // might be -1: server did not report the length
	        lengthOfFile = connection.getContentLength();

	        // download the file
	        input = connection.getInputStream();
	        output = new FileOutputStream(tempPath);

	        data = new byte[4096];
	        total = 0;
	        // Copies in 4096-byte chunks and checks for cancellation before each write, so a
	        // cancelled task stops within one chunk and returns the cancelled message without
	        // extracting anything.
	        while ((count = input.read(data)) != -1) {
	            // allow canceling with back button
	            if (isCancelled()) {
	                input.close();
	                return this.context.getString(R.string.err_process_cancelled);
	            }
	            total += count;
	            // publishing the progress....
	            if (lengthOfFile > 0) // only if total length is known
	                publishProgress((int) (total * 100 / lengthOfFile));
	            output.write(data, 0, count);
	        }
	    } catch (UnknownHostException e) {
	    	// UnknownHostException is a subclass of IOException, so it must be caught first to get
	    	// the connection message instead of the generic download failure.
	    	return this.context.getString(R.string.err_please_check_connection);
	    } catch (IOException e) {
	        return this.context.getString(R.string.err_downloading_file_failed);
	    } catch (Exception e) {
	        return e.toString();
	    } finally {
	        // The streams are closed and the connection dropped on every path, including the early
	        // returns, before extraction reads the temporary file.
	        try {
	            if (output != null)
	                output.close();
	            if (input != null)
	                input.close();
	        } catch (IOException ignored) {
	        }

	        if (connection != null)
	            connection.disconnect();
	    }

		// Reached only after the whole file was read; the zip is extracted into the storage root,
		// and the temporary file is deleted whether or not extraction succeeded.
		storageRoot = StoragePaths.getStorageRoot(context);
		zipExtractor = new ZipExtractor();
		msg = null;
		if (!zipExtractor.extractZip(tempPath, storageRoot)) {
			msg = context.getString(R.string.err_extracting_failed);
		}
		(new File(tempPath)).delete();
		
		// A cancel that arrives during extraction replaces the result with the cancelled message.
		if (isCancelled())
			msg = context.getString(R.string.err_process_cancelled);
		return msg;
	}

	/**
	 * Runs on the UI thread after a normal finish. Dismiss errors are ignored because the dialog's
	 * window may already be gone. Toasts appear only if the task was not cancelled, and the
	 * success path also starts the caller's follow-up through dismissListener.
	 */
	protected void showResult(String msg) {
		wakeLock.release();
		try { progressDialog.dismiss(); }
		catch (IllegalArgumentException e) { }

		if (!isCancelled()) {
			if (msg != null)
				Toast.makeText(context, context.getString(R.string.err_download_process_failed) + msg,
						Toast.LENGTH_LONG).show();
			else {
				Toast.makeText(context, context.getString(R.string.info_download_process_success),
						Toast.LENGTH_SHORT).show();
				if (dismissListener != null)
					dismissListener.onDismiss(null);
			}
		}
	}

	/**
	 * The first published value switches the dialog from its indeterminate start to a 0 to 100
	 * bar; progress is published only when the content length is known, so an unknown length keeps
	 * the bar indeterminate.
	 */
	protected void updateProgress(Integer... progressData) {
		super.onProgressUpdate(progressData);
	    // if we get here, length is known, now set indeterminate to false
	    try {
		    progressDialog.setIndeterminate(false);
		    progressDialog.setMax(100);
		    progressDialog.setProgress(progressData[0]);
	    } catch (IllegalArgumentException e) { }
	}

    //  the first argument is what we pass to this task's execute() method.
    //  an array is given even if this time (and generally) it is a single element.
    //  (just like how a main function can accept parameters)
	@Override
	protected String doInBackground(String... params) {
		return downloadFile(params);
	}

	//  the second type of element in the list of parameters for the task
	//  specifies the argument type of the task's publishProgress() method
	@Override
	protected void onProgressUpdate(Integer... progressData) {
		updateProgress(progressData);
	}

	//  this method is invoked before the task executes and just as the task's
	//  execute() method is called; executed on the user-interface thread.
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		PowerManager wmanager;

		// Take CPU lock to prevent CPU from going off if the user
		// presses the power button during download
		wmanager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The tag is this class's name; the lock is released in showResult or onCancelled.
		wakeLock = wmanager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		wakeLock.acquire();
		progressDialog.show();
	}

	// this method executes on the user-interface thread when the task has finished.
	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}

	// a cancelled task skips onPostExecute, so the CPU lock is released here
	@Override
	protected void onCancelled(String result) {
		// The isHeld check stops a release from running when the lock is not held.
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
	}
	
}
