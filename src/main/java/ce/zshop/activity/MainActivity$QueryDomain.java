package ce.zshop.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import ce.framework.core.util.Logger;
import ce.framework.core.util.NetUtil;
import ce.framework.core.util.SPhelper;
import ce.framework.core.util.ToastUtil;
import ce.zshop.R;
import ce.zshop.base.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity$QueryDomain extends AsyncTask<String, Void, Object> {
	final MainActivity this$0;
	boolean loadDomain;

	public MainActivity$QueryDomain(final MainActivity this$0, final boolean loadDomain) {
		super();
		this.this$0 = this$0;
		this.loadDomain = loadDomain;
	}

	@Override
	protected Object doInBackground(final String... array) {
		final long currentTimeMillis = System.currentTimeMillis();
		final String post = NetUtil.post(null, array[0]);
		Logger.i(MainActivity.TAG, "queryDomain result = " + post);
		String[] array2;
		if (!TextUtils.isEmpty((CharSequence) post)) {
			try {
				final JSONObject jsonObject = new JSONObject(post);
				String string = "";
				if (jsonObject.has("mSiteUrl")) {
					string = jsonObject.getString("mSiteUrl");
				}
				String string2 = "";
				if (jsonObject.has("pcSiteUrl")) {
					string2 = jsonObject.getString("pcSiteUrl");
				}
				String string3 = "";
				if (jsonObject.has("loadUrl")) {
					string3 = jsonObject.getString("loadUrl");
				}
				Logger.d(MainActivity.TAG,
						"----> 3\u3001\u67e5\u8be2\u57df\u540d\u8017\u65f6\uff1a" + (System.currentTimeMillis() - currentTimeMillis));
				final String[] array3 = { string, string2, string3 };
				return array3;
			}
			catch (JSONException ex) {
				ex.printStackTrace();
				Logger.e(MainActivity.TAG, (Throwable) ex);
				array2 = null;
			}
		}
		else {
			array2 = null;
		}
		return array2;
	}

	@Override
	protected void onPostExecute(final Object o) {
		final String[] array = (String[]) o;
		Object o2 = "";
		Object o3 = "";
		Object o4 = "";
		if (array != null && array.length > 0) {
			o2 = array[0];
			o3 = array[1];
			o4 = array[2];
		}
		if (!TextUtils.isEmpty((CharSequence) o3)) {
			SPhelper.putString(this.this$0.getApplicationContext(), Constant.SP.PC_SITE_URL, (String) o3);
		}
		if (!TextUtils.isEmpty((CharSequence) o4)) {
			SPhelper.putString(this.this$0.getApplicationContext(), Constant.SP.LOAD_URL, (String) o4);
		}
		if (TextUtils.isEmpty((CharSequence) o2)) {
			this.this$0.domain = SPhelper.getString(this.this$0, Constant.SP.DOMAIN, "");
			Logger.i(MainActivity.TAG, "\u4eceSP\u83b7\u53d6\u7684\u57df\u540d\uff1adomain = " + this.this$0.domain);
		}
		else {
			this.this$0.domain = "http://".concat((String) o2);
			SPhelper.putString(this.this$0, Constant.SP.DOMAIN, this.this$0.domain);
			Logger.i(MainActivity.TAG, "\u4ece\u670d\u52a1\u5668\u67e5\u8be2\u7684\u57df\u540d\uff1adomain = " + this.this$0.domain);
		}
		if (TextUtils.isEmpty((CharSequence) this.this$0.domain)) {
			ToastUtil.showToast(this.this$0, R.string.errorDomain);
		}
		else {
			this.this$0.currentTimeMillis = System.currentTimeMillis();
			if (this.loadDomain) {
				this.this$0.loadMainPage();
				this.this$0.installStatistics();
			}
		}
	}
}
