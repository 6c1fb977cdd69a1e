/*
 * Stand-in for the share SDK's WeChat entry activity, which is not served by any registry here.
 * It reads the message from the starting intent's extras instead of from WeChat: an "extInfo"
 * extra makes an app-extend message that is shown, anything else a plain request from WeChat.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXMediaMessage msg = new WXMediaMessage();
		String extInfo = getIntent().getStringExtra("extInfo");
		if (extInfo != null) {
			WXAppExtendObject obj = new WXAppExtendObject();
			obj.extInfo = extInfo;
			msg.mediaObject = obj;
			onShowMessageFromWXReq(msg);
		} else {
			onGetMessageFromWXReq(msg);
		}
		finish();
	}

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
