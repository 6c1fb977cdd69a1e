/*
 * Stand-in for the share SDK's WeChat media message: only the member the app reads.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
	public Object mediaObject;
}
