/*
 * Looks up site addresses in the background and applies them on the UI thread. doInBackground
 * posts to params[0]. A reply that parses as JSON yields an array of mSiteUrl, pcSiteUrl and
 * loadUrl, with missing keys as empty strings. An empty or malformed reply yields null.
 * onPostExecute saves the non-empty values and sets the activity's domain from mSiteUrl, or else
 * from the stored domain.
 */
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
	/**
	 * When false, the domain is still resolved and saved, but loadMainPage and installStatistics
	 * are skipped.
	 */
	boolean loadDomain;

	public MainActivity$QueryDomain(final MainActivity this$0, final boolean loadDomain) {
		super();
		this.this$0 = this$0;
		this.loadDomain = loadDomain;
	}

	@Override
	protected Object doInBackground(final String... params) {
		final long currentTimeMillis = System.currentTimeMillis();
		final String post = NetUtil.post(null, params[0]);
		Logger.i(MainActivity.TAG, "queryDomain result = " + post);
		if (!TextUtils.isEmpty(post)) {
			try {
				final JSONObject jsonObject = new JSONObject(post);
				String mSiteUrl = "";
				if (jsonObject.has("mSiteUrl")) {
					mSiteUrl = jsonObject.getString("mSiteUrl");
				}
				String pcSiteUrl = "";
				if (jsonObject.has("pcSiteUrl")) {
					pcSiteUrl = jsonObject.getString("pcSiteUrl");
				}
				String loadUrl = "";
				if (jsonObject.has("loadUrl")) {
					loadUrl = jsonObject.getString("loadUrl");
				}
				Logger.d(MainActivity.TAG,
						"----> 3\u3001\u67e5\u8be2\u57df\u540d\u8017\u65f6\uff1a" + (System.currentTimeMillis() - currentTimeMillis));
				return new String[] { mSiteUrl, pcSiteUrl, loadUrl };
			}
			catch (JSONException ex) {
				ex.printStackTrace();
				Logger.e(MainActivity.TAG, ex);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(final Object result) {
		final String[] array = (String[]) result;
		String mSiteUrl = "";
		String pcSiteUrl = "";
		String loadUrl = "";
		// A null result leaves all three values empty, so nothing is saved and the domain falls
		// back to preferences.
		if (array != null && array.length > 0) {
			mSiteUrl = array[0];
			pcSiteUrl = array[1];
			loadUrl = array[2];
		}
		if (!TextUtils.isEmpty(pcSiteUrl)) {
			SPhelper.putString(this.this$0.getApplicationContext(), Constant.SP.PC_SITE_URL, pcSiteUrl);
		}
		if (!TextUtils.isEmpty(loadUrl)) {
			SPhelper.putString(this.this$0.getApplicationContext(), Constant.SP.LOAD_URL, loadUrl);
		}
		if (TextUtils.isEmpty(mSiteUrl)) {
			this.this$0.domain = SPhelper.getString(this.this$0, Constant.SP.DOMAIN, "");
			Logger.i(MainActivity.TAG, "\u4eceSP\u83b7\u53d6\u7684\u57df\u540d\uff1adomain = " + this.this$0.domain);
		}
		else {
			this.this$0.domain = "http://".concat(mSiteUrl);
			SPhelper.putString(this.this$0, Constant.SP.DOMAIN, this.this$0.domain);
			Logger.i(MainActivity.TAG, "\u4ece\u670d\u52a1\u5668\u67e5\u8be2\u7684\u57df\u540d\uff1adomain = " + this.this$0.domain);
		}
		// If neither source gives a domain, only the error toast is shown and the timestamp is
		// left unchanged.
		if (TextUtils.isEmpty(this.this$0.domain)) {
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
