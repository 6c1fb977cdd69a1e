/*
 * Logs the given page HTML and, 200 ms later, shows the share button if the HTML contains
 * iszqshareimg or hides it otherwise. It then hands the HTML to getImgSrc.
 */
package ce.zshop.activity;

import android.util.Log;

class MainActivity$InJavaScriptLocalObj {
	final MainActivity this$0;

	MainActivity$InJavaScriptLocalObj(final MainActivity this$0) {
		this.this$0 = this$0;
	}

	public void showSource(final String html) {
		Log.d("HTML", "html------->" + html);
		if (html.contains("iszqshareimg")) {
			this.this$0.handler.postDelayed(new MainActivity$InJavaScriptLocalObj$ShowShareButton(this), 200L);
		}
		else {
			this.this$0.handler.postDelayed(new MainActivity$InJavaScriptLocalObj$HideShareButton(this), 200L);
		}
		this.this$0.getImgSrc(html);
	}
}
