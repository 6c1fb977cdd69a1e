/*
 * Each call opens the private preferences file named by Constant.SP_NAME; putString uses commit,
 * which writes synchronously, so a following getString sees the new value.
 */
package ce.framework.core.util;

import android.content.Context;

import ce.zshop.base.Constant;

/**
 * Reads and writes strings in the app's preferences, Constant.SP_NAME.
 */
public class SPhelper {

	public static String getString(Context context, String key, String defValue) {
		return context.getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
