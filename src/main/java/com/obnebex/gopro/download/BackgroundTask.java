package com.obnebex.gopro.download;

import java.io.Serializable;

/**
 * Cancelling only sets a flag. Subclasses must check isCancelled() to stop.
 */
public abstract class BackgroundTask<Params, Progress, Result> implements Serializable {

	private boolean cancelled;

	public void cancel() {
        this.cancelled = true;
	}
	
	/**
	 * Calls onProgressUpdate directly on the calling thread.
	 */
	public final void publishProgress(Progress... values) {
		this.onProgressUpdate(values);
	}

	/**
	 * Mocks the AsyncTask method of the same name in terms of its signature.
	 */
	public abstract void onProgressUpdate(Progress...values);

	public abstract Result doInBackground(Params... params);

	public final boolean isCancelled() {
		return cancelled;
	}
}
