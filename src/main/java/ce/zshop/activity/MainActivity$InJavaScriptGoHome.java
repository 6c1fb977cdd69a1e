/*
 * Page script calls this as go_home, and MainActivity.goHome uses it too. It marks history for
 * clearing, then loads the domain's index page.
 */
package ce.zshop.activity;

import ce.zshop.base.Constant;

class MainActivity$InJavaScriptGoHome {
	final MainActivity this$0;

	MainActivity$InJavaScriptGoHome(final MainActivity this$0) {
		this.this$0 = this$0;
	}

	public void goHome() {
		this.this$0.isClearHistroy = true;
		this.this$0.webview.loadUrl(this.this$0.domain.concat(Constant.URL.INDEX));
	}
}
