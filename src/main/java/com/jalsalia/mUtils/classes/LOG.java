/*
 * Thin wrapper over android.util.Log that uses the simple name of a class, or of an object's
 * runtime class, as the log tag.
 */
package com.jalsalia.mUtils.classes;

import android.util.Log;

public class LOG {
	
	private static String getTagFromClass(Class<?> cl) {
		return cl.getSimpleName();
	}
	
	/**
	 * obj must not be null, because its class gives the tag.
	 */
	public static void v(Object obj, String msg) {
		Log.v(getTagFromClass(obj.getClass()), msg);
	}
	
	public static void v(Class<?> cl, String msg) {
		Log.v(getTagFromClass(cl), msg);
	}
	
	public static void w(Class<?> cl, String msg) {
		Log.w(getTagFromClass(cl), msg);
	}

	public static void d(Class<?> cl, String msg) {
		Log.d(getTagFromClass(cl), msg);
	}

	public static void e(Class<?> cl, String msg) {
		Log.e(getTagFromClass(cl), msg);
	}
	
	public static void e(Class<?> cl, String msg, Throwable e) {
		Log.e(getTagFromClass(cl), msg, e);
	}

}
