/*
 * Runs UserActivityManager.syncWithServer on an AsyncTask background thread and logs on the main
 * thread when it completes. The overrides only delegate: doInBackground to runSync, onPostExecute
 * to handleResult and onProgressUpdate to reportProgress. The sync's boolean result is dropped.
 */
package com.evdatix.latihansoalsma.data;

import android.os.AsyncTask;
import android.util.Log;

class UploadLogTask extends AsyncTask<Void, Void, Void> {
    final UserActivityManager manager;

    UploadLogTask(UserActivityManager userActivityManager) {
        super();
        this.manager = userActivityManager;
    }

    protected Void runSync(Void... arg0) {
        this.manager.syncWithServer();
        return null;
    }

    protected void handleResult(Void result) {
        super.onPostExecute(result);
        Log.e("StoreLogTask", "onPostExecute...");
    }

    protected void reportProgress(Void... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        return runSync(arg0);
    }

    @Override
    protected void onPostExecute(Void result) {
        handleResult(result);
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
        reportProgress(progress);
    }

}
