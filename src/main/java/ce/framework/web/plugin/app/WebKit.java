/*
 * Plugin offering exit, go-home, load-URL and reload actions that act only when the stored Context
 * has the needed type; otherwise they do nothing or return false.
 */
package ce.framework.web.plugin.app;

import android.app.Activity;
import android.content.Context;

import ce.framework.web.core.WebKitContext;
import ce.framework.web.plugin.IPlugin;
import ce.zshop.base.AndroidApplication;

public class WebKit implements IPlugin {
	private Context context;

	@Override
	public void onDestroy() {
		// With the reference cleared, every action becomes a no-op because null fails each
		// instanceof check.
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

	/**
	 * Requires the Activity's Application to be an AndroidApplication; false is passed straight
	 * through to exitApplication.
	 */
	public void exit() {
		if (context instanceof Activity)
			((AndroidApplication) ((Activity) context).getApplication())
					.exitApplication(false);
	}

	public void goHome() {
		if (context != null && context instanceof WebKitContext)
			((WebKitContext) context).goHome();
	}

	/**
	 * Hands the URL to the context's override handler with no WebView argument and returns its
	 * answer; returns false when the context is not a WebKitContext.
	 */
	public boolean loadUrl(String url) {
		if (context instanceof WebKitContext)
			return ((WebKitContext) context).onShouldOverrideUrlLoading(null,
					url);
		return false;
	}

	public void reload() {
		if (context instanceof WebKitContext)
			((WebKitContext) context).reload();
	}

}
