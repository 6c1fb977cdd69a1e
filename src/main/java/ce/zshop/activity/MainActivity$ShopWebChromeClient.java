/*
 * Drives the loading bar from WebView progress. Below 100 the bar's row is shown. At 100 the bar
 * is reset and hidden, and the activity's pending flags are applied: clearing history, hiding the
 * history panel and unblocking network images.
 */
package ce.zshop.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ce.framework.core.util.Logger;

class MainActivity$ShopWebChromeClient extends WebChromeClient {
	final MainActivity this$0;

	MainActivity$ShopWebChromeClient(final MainActivity this$0) {
		super();
		this.this$0 = this$0;
	}

	@Override
	public void onProgressChanged(final WebView webView, final int newProgress) {
		super.onProgressChanged(webView, newProgress);
		if (this.this$0.main_progressbar != null) {
			this.this$0.main_progressbar.setProgress(newProgress);
		}
		if (newProgress == 100) {
			Logger.i(MainActivity.TAG, "progress load finish");
			this.this$0.main_progressbar.setProgress(0);
			this.this$0.progressbar_ll.setVisibility(View.GONE);
			// isClearHistroy is set before the goHome, reload and error-page loads, so history is
			// cleared once that load completes; the flag is then reset, so later loads keep their
			// history.
			if (this.this$0.isClearHistroy) {
				this.this$0.webview.clearHistory();
				this.this$0.isClearHistroy = false;
			}
			// A finished load hides the history panel only while the tab menu is allowed, so the
			// panel stays up on card.html.
			if (this.this$0.rl_history.getVisibility() == View.VISIBLE && this.this$0.isShowTabMenu) {
				this.this$0.rl_history.setVisibility(View.GONE);
			}
			// onCreate blocks images, and they stay blocked until the first load reaches 100;
			// later loads find the setting already false and skip this.
			if (this.this$0.webview.getSettings().getBlockNetworkImage()) {
				this.this$0.webview.getSettings().setBlockNetworkImage(false);
			}
		}
		else {
			this.this$0.progressbar_ll.setVisibility(View.VISIBLE);
		}
	}
}
