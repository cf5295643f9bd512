/*
 * Static logging front end over android.util.Log. Only error overloads write anything. The Context
 * variants use the context's class simple name as the tag. Among the String-tag variants, only
 * those taking a Throwable reach Log.e, with the stack trace. e(String, String) and every w, i, d
 * and v overload have empty bodies, so those calls drop their arguments. Code such as
 * InAppHelper's debug traces therefore prints nothing.
 */
package com.dorvilix.repost.common.utils;

import android.content.Context;
import android.util.Log;

public class BLog {
	
	/**
	 * Tag is taken from the runtime class, so an Activity subclass logs under its own class name.
	 */
	public static final void e(Context context, String message) {
		Log.e(context.getClass().getSimpleName(), message);
	}
	
	public static final void e(Context context, Throwable t) {
		Log.e(context.getClass().getSimpleName(), t.toString(), t);
	}
	
	public static final void e(Context context, String message, Throwable t) {
		Log.e(context.getClass().getSimpleName(), message, t);
	}


	public static final void w(Context context, String message) {
	}

	public static final void w(Context context, Throwable t) {
	}

	public static final void w(Context context, String message, Throwable t) {
	}

	public static final void i(Context context, String message) {
	}

	public static final void d(Context context, String message) {
	}

	public static final void v(Context context, String message) {
	}
	
	public static final void e(String TAG, String message) {
	}
	
	/**
	 * Uses t.toString() as the message, which gives the exception class and message, followed by
	 * the stack trace.
	 */
	public static final void e(String TAG, Throwable t) {
		Log.e(TAG, t.toString(), t);
	}
	
	public static final void e(String TAG, String message, Throwable t) {
		Log.e(TAG, message, t);
	}


	public static final void w(String TAG, String message) {
	}

	public static final void w(String TAG, Throwable t) {
	}

	public static final void w(String TAG, String message, Throwable t) {
	}

	public static final void i(String TAG, String message) {
	}

	public static final void d(String TAG, String message) {
	}

	public static final void v(String TAG, String message) {
	}
	
}
