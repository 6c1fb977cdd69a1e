/*
 * Runnable that sets the activity's share button to GONE, reaching the activity through the
 * enclosing local_obj bridge's reference.
 */
package ce.zshop.activity;

import android.view.View;

class MainActivity$InJavaScriptLocalObj$HideShareButton implements Runnable {
	final MainActivity$InJavaScriptLocalObj this$1;

	MainActivity$InJavaScriptLocalObj$HideShareButton(MainActivity$InJavaScriptLocalObj this$1) {
		this.this$1 = this$1;
	}

	public void run() {
		this.this$1.this$0.ivShareButton.setVisibility(View.GONE);
	}
}
