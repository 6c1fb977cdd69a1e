/*
 * Stand-in for the share SDK's WeChat app-extend object: only the member the app reads.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
	public String extInfo;
}
