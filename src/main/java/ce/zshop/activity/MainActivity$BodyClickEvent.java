/*
 * Dispatches taps on the main activity's menu list by position: 0 calls the service phone, 1
 * switches the web view to the history page, 2 and 3 open the update and settings screens, and 4
 * exits. Any other position does nothing in the switch, but every tap still logs its position and
 * dismisses the tab menu.
 */
package ce.zshop.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import ce.framework.core.util.Logger;
import ce.zshop.base.Constant;

class MainActivity$BodyClickEvent implements AdapterView.OnItemClickListener {
	final MainActivity this$0;

	MainActivity$BodyClickEvent(final MainActivity this$0) {
		this.this$0 = this$0;
	}

	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		switch (position) {
			case 0: {
				this.this$0.callServicePhone();
				break;
			}
			case 1: {
				// Before loading the history page, this branch sets the history flags, shows the
				// history bar in place of the radio group and sets the web view margin to 0. The
				// URL is the current domain followed by the history path.
				this.this$0.isClearHistroy = true;
				this.this$0.webview.loadUrl(this.this$0.domain.concat(Constant.URL.HISTORY));
				this.this$0.rl_history.setVisibility(View.VISIBLE);
				this.this$0.radioGroup.setVisibility(View.GONE);
				this.this$0.setWebViewMargin(this.this$0.webview, 0);
				this.this$0.isShowTabMenu = false;
				this.this$0.isLoadingHistory = true;
				break;
			}
			case 2: {
				this.this$0.intent = new Intent(this.this$0, UpdateActivity.class);
				this.this$0.startActivity(this.this$0.intent);
				break;
			}
			case 3: {
				this.this$0.intent = new Intent(this.this$0, SettingActivity.class);
				this.this$0.startActivity(this.this$0.intent);
				break;
			}
			case 4: {
				this.this$0.onExit(false);
				break;
			}
		}
		Logger.i("Log", " BodyClickEvent implements OnItemClickListener " + position);
		this.this$0.tabMenu.dismiss();
	}
}
