/*
 * Writes info-level log lines under one shared tag.
 */
package com.vallanor.impay.utils;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "impay";

	public static void printInfo(String msg) {
		// String.valueOf turns a null message into the text null.
		Log.i(TAG, String.valueOf(msg));
	}
}
