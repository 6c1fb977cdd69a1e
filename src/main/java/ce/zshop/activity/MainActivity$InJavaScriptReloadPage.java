/*
 * Page script calls this as reload_page. It marks history for clearing and loads currentUrl, which
 * holds the failing URL after a load error.
 */
package ce.zshop.activity;

class MainActivity$InJavaScriptReloadPage {
	final MainActivity this$0;

	MainActivity$InJavaScriptReloadPage(final MainActivity this$0) {
		this.this$0 = this$0;
	}

	public void reload() {
		this.this$0.isClearHistroy = true;
		this.this$0.webview.loadUrl(this.this$0.currentUrl);
	}
}
