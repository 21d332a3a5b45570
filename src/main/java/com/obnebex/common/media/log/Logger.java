/*
 * Wraps android.util.Log with a tag fixed at creation, either a class's simple name or a given
 * string. error logs the throwable's message together with its stack trace.
 */
package com.obnebex.common.media.log;

import android.util.Log;

public class Logger {

	private String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger forClass(Class clazz) {
		return new Logger(clazz.getSimpleName());
	}
	
	public static Logger forTag(String tag) {
		return new Logger(tag);
	}

	public void error(Throwable throwable) {
		Log.e(tag, throwable.getMessage(), throwable);
	}

	public void info(String message) {
		Log.i(tag, message);
	}

	public void warn(String message) {
		Log.w(tag, message);
	}
}
