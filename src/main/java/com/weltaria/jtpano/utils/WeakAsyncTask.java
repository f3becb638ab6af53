package com.weltaria.jtpano.utils;

import java.lang.ref.WeakReference;

import android.os.AsyncTask;

/**
 * An AsyncTask that holds its target (usually an activity) only weakly, so a running task does
 * not keep a finished screen alive. The work runs only while the target is still there.
 */
public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends
		AsyncTask<Params, Progress, Result> {

	protected WeakReference<WeakTarget> mTarget;

	public WeakAsyncTask(WeakTarget target) {
		mTarget = new WeakReference<WeakTarget>(target);
	}

	/**
	 * Returns null without doing anything when the target has been collected.
	 */
	@Override
	protected final Result doInBackground(Params... params) {
		final WeakTarget target = mTarget.get();
		if (target != null) {
			return doInBackground(target, params);
		}
		return null;
	}

	protected abstract Result doInBackground(WeakTarget target, Params... params);
}
