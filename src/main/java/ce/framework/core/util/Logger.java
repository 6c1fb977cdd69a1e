/*
 * Static wrappers over android.util.Log; the error form logs the throwable with its message, and a
 * null message is logged as the text "null".
 */
package ce.framework.core.util;

import android.util.Log;

/**
 * Writes to android's log.
 */
public class Logger {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, Throwable tr) {
		Log.e(tag, String.valueOf(tr.getMessage()), tr);
	}
}
