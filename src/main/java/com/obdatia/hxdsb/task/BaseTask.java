package com.obdatia.hxdsb.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

/**
 * An AsyncTask whose work (doExecute, in the background) and result (doResult, on the main
 * thread) may throw: the exception is caught and logged.
 */
public abstract class BaseTask<P, G, R> extends AsyncTask<P, G, R> {
	protected Activity activity;

	public BaseTask(Activity activity) {
		this.activity = activity;
	}

	public abstract R doExecute(P param) throws Exception;

	public abstract void doResult(R result) throws Exception;

	@Override
	protected R doInBackground(P... params) {
		try {
			// Only the first parameter is used. With none, doExecute gets null.
			return doExecute(params.length > 0 ? params[0] : null);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "doExecute", e);
			// A failure reaches doResult as null, so doResult must handle null.
			return null;
		}
	}

	@Override
	protected void onPostExecute(R result) {
		try {
			doResult(result);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "doResult", e);
		}
	}

	public void toast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
