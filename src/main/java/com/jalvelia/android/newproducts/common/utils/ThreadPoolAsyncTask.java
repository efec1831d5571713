package com.jalvelia.android.newproducts.common.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

/**
 * AsyncTask that runs on the thread pool executor where available.
 *
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class ThreadPoolAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	@SuppressLint("NewApi")
	public void executeOnThreadPool(Params... params) {
		// From API 13, execute() runs tasks one at a time, so the pool executor is passed
		// explicitly to let tasks run in parallel.
		if (Build.VERSION.SDK_INT > 12) {
			executeOnExecutor(THREAD_POOL_EXECUTOR, params);
		} else {
			execute(params);
		}
	}
}
