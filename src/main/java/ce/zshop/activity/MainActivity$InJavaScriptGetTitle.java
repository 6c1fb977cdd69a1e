/*
 * Stores any title passed to getTitle in the main activity's title field.
 */
package ce.zshop.activity;

class MainActivity$InJavaScriptGetTitle {
	final MainActivity this$0;

	MainActivity$InJavaScriptGetTitle(final MainActivity this$0) {
		this.this$0 = this$0;
	}

	public void getTitle(final String title) {
		this.this$0.title = title;
	}
}
