package ce.framework.web.core;

import android.webkit.WebView;

/**
 * The host of the web page plugins: WebKit calls it to go home, reload or open a URL.
 */
public interface WebKitContext {
	void goHome();

	void reload();

	/**
	 * Opens url as a link tapped in view would be; true when it was handled.
	 */
	boolean onShouldOverrideUrlLoading(WebView view, String url);
}
