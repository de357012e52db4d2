/*
 * AsyncTask whose callbacks forward to overridable "Safely" hooks and catch any Exception those
 * hooks throw, printing its stack trace instead of letting it propagate. Errors are not caught.
 * Only doInBackgroundSafely must be implemented; the other hooks default to doing nothing.
 */
package com.qy.kktv.home.update;

import android.os.AsyncTask;

public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected void onPreExecute() {
        try {
            onPreExecuteSafely();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        // A failed background run returns null, so onPostExecuteSafely gets null both for failures
        // and for a genuine null result.
        try {
            return doInBackgroundSafely(params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        try {
            onProgressUpdateSafely(values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        try {
            onPostExecuteSafely(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onPreExecuteSafely() throws Exception {
    }

    protected abstract Result doInBackgroundSafely(Params... params) throws Exception;

    protected void onProgressUpdateSafely(Progress... values) throws Exception {
    }

    protected void onPostExecuteSafely(Result result) throws Exception {
    }
}
