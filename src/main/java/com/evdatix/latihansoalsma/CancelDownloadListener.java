/*
 * Links the download progress dialog to its task: when the user cancels the dialog, the running
 * download is cancelled as well.
 */
package com.evdatix.latihansoalsma;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnCancelListener {
	private final LessonDownloadTask downloadTask;
	
	CancelDownloadListener(LessonDownloadTask downloadTask) { this.downloadTask = downloadTask; }
	
	public void onCancel(DialogInterface dialog) {
		downloadTask.cancel(true);
	}
}
