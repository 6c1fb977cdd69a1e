/*
 * Plugin that shows short toast messages through the Context it was given, keeping that Context
 * until destroy and ignoring pause and resume.
 */
package ce.framework.web.plugin.app;

import android.content.Context;

import ce.framework.web.plugin.IPlugin;

public class Toast implements IPlugin {
	private Context context;

	/**
	 * Uses the stored context, which is null before setContext is called and after onDestroy.
	 */
	public void toast(String text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy() {
		context = null;
	}

	@Override
	public void onPause(boolean multitasking) {

	}

	@Override
	public void onResume(boolean multitasking) {

	}

	@Override
	public void setContext(Context ctx) {
		context = ctx;
	}

}
