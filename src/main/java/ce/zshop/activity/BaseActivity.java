/*
 * Common base for the app's screens. It registers each activity with the application object on
 * creation and removes it on destruction, and it supplies shared dialogs and three background
 * tasks for the update and site-info flow. onUpdate runs QueryVersion against a version file on
 * the host saved under LOAD_URL. Its result raises alertUpdateMessage, whose download button runs
 * DownloadApk and then passes the saved file to the package installer, or, for manual checks,
 * alertNoUpdate. onQuerySite runs QuerySiteData, which saves hotline, site name and logo to shared
 * preferences.
 */
package ce.zshop.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import ce.framework.core.util.Logger;
import ce.framework.core.util.NetUtil;
import ce.framework.core.util.SPhelper;
import ce.framework.core.util.StreamUtil;
import ce.framework.core.util.ToastUtil;
import ce.framework.core.util.Utils;
import ce.zshop.base.AndroidApplication;
import ce.zshop.base.Constant;
import ce.zshop.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 基类
 * 
 */
public class BaseActivity extends FragmentActivity {

	static final String TAG = BaseActivity.class.getSimpleName();
	AndroidApplication androidApplication;

	/**
	 * Tasks started by onUpdate and onQuerySite are kept here so onDestroy can cancel them; a new
	 * call replaces the reference, so only the latest task of each kind is cancelled.
	 */
	private QueryVersion query;
	private QuerySiteData querySite;

	/**
	 * 是否已经是最新版本的提示信息
	 */
	public void alertNoUpdate() {
		// This dialog cannot be dismissed with back, and its single button only closes it;
		// QueryVersion shows it only for manual checks that find no differing version.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(R.string.ostype);
		builder.setMessage(R.string.anupdate);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.ack, null);
		builder.show();
	}

	/**
	 * 更新提示信息
	 */
	public void alertUpdateMessage(String lastVersion, final String loadUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.ostype);
		builder.setMessage(getString(R.string.update, lastVersion));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setNegativeButton(R.string.download,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new DownloadApk(BaseActivity.this)
								.execute("http://"
										+ SPhelper.getString(
												getApplicationContext(),
												Constant.SP.LOAD_URL, "") + "/project"
										+ loadUrl);
					}
				});
		builder.setPositiveButton(R.string.cancel, null);
		builder.show();
	}

	public AndroidApplication getAndroidApplication() {
		return androidApplication;
	}

	/**
	 * activity初始化执行操作
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs AndroidApplication to be the app's application class; registering here is
		// paired with removeActivity in onDestroy.
		androidApplication = (AndroidApplication) getApplication();
		androidApplication.addActivity(this);
	}

	/**
	 * Activity销毁执行的方法
	 */
	protected void onDestroy() {
		super.onDestroy();
		androidApplication.removeActivity(this);
		// Under AsyncTask, cancel(true) interrupts the worker and suppresses onPostExecute, so no
		// dialog or toast is raised for a destroyed activity. DownloadApk is not held in a field
		// and is not cancelled here.
		if (query != null) {
			query.cancel(true);
			query = null;
		}
		if (querySite != null) {
			querySite.cancel(true);
			querySite = null;
		}
	}

	/**
	 * 退出应用的提示
	 */
	public void onExit(final boolean isKillProcess) {
		// The exit button passes the flag unchanged to the application's exitApplication; the
		// other button only closes the dialog, and back cannot dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.appstr);
		builder.setMessage(R.string.curversion);
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				androidApplication.exitApplication(isKillProcess);
			}
		});
		builder.setPositiveButton(R.string.ok, null);
		builder.show();
	}

	/**
	 * 查询网站信息
	 */
	public void onQuerySite() {
		querySite = new QuerySiteData(this);
		// The site-info path from Constant is appended to the base address from getDoamin.
		querySite.execute(androidApplication.getDoamin().concat(Constant.URL.BASE_INFO));
	}

	/**
	 * 更新App
	 * 
	 * @param isAuto 是否为自动检查更新
	 */
	public void onUpdate(boolean isAuto) {
		query = new QueryVersion(this);
		// setAuto must come before execute, because onPreExecute reads isAuto to decide whether to
		// show a progress dialog.
		query.setAuto(isAuto);
		String appChannel = getString(R.string.appChannel);
		String host = SPhelper.getString(getAndroidApplication(), Constant.SP.LOAD_URL, "");
		// The path includes the appChannel string resource, so each channel build reads its own
		// version file.
		query.execute("http://" + host + "/project/apk/zshop_apk/zshop_"
				+ appChannel + "/version.html");
	}

	/**
	 * 下载App.
	 * 
	 */
	public static class DownloadApk extends AsyncTask<String, Void, File> {

		private final BaseActivity activity;
		/**
		 * The progress dialog is created in onPreExecute on the UI thread, before doInBackground
		 * runs; doInBackground then sizes, advances and dismisses it.
		 */
		private ProgressDialog progressDialog;

		public DownloadApk(BaseActivity activity) {
			super();
			this.activity = activity;
		}

		protected File doInBackground(String... params) {
			HttpURLConnection connection;
			InputStream in = null;
			OutputStream out = null;
			try {
				connection = (HttpURLConnection) new URL(params[0]).openConnection();
				connection.setConnectTimeout(7 * 1000);
				connection.setReadTimeout(7 * 1000);
				// Only a 200 response is saved. Any other code falls through to return null, which
				// onPostExecute reports with a download-failed toast.
				if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
					in = connection.getInputStream();
					// 文件在缓存文件夹中的路径
					File file = new File(AndroidApplication.getCacheDirPath(), Utils.getUrlFileName(params[0]));
					out = new BufferedOutputStream(new FileOutputStream(file));
					// getContentLength returns -1 when the server sends no length, so the bar then
					// has no usable maximum.
					progressDialog.setMax(connection.getContentLength());
					byte b[] = new byte[1024];
					int len;
					// The body is copied in 1 KB chunks, and the bar advances by the bytes read
					// each time.
					while ((len = in.read(b)) != -1) {
						out.write(b, 0, len);
						progressDialog.incrementProgressBy(len);
					}
					out.flush();
					out.close();
					in.close();
					return file;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(BaseActivity.TAG, e);
			} finally {
				// This runs on success, failure or exception, so the dialog is dismissed and both
				// streams are released whatever the outcome.
				StreamUtil.release(in, out);
				progressDialog.dismiss();
			}
			return null;
		}

		protected void onPostExecute(File result) {
			if (result != null) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The saved file is opened with the APK MIME type so the system package installer
				// handles it.
				intent.setDataAndType(Uri.parse("file://" + result.getAbsolutePath()),
						"application/vnd.android.package-archive");
				activity.startActivity(intent);
			} else {
				ToastUtil.showToast(activity, R.string.downloadFailed);
			}
		}

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.setTitle(R.string.appstr);
			progressDialog.setMessage(activity.getString(R.string.download_in));
			progressDialog.show();
		}

	}

	/**
	 * 查询网站数据
	 */
	public static class QuerySiteData extends AsyncTask<String, Void, String> {

		private final BaseActivity activity;

		public QuerySiteData(BaseActivity activity) {
			super();
			this.activity = activity;
		}

		protected String doInBackground(String... params) {
			// The post is sent with no parameters; a null result is skipped in onPostExecute.
			return NetUtil.post(null, params[0]);
		}

		protected void onPostExecute(String result) {
			Logger.i(BaseActivity.TAG, "query siteData = " + result);
			if (result != null) {
				try {
					// All three keys are read before anything is stored, and getString throws when
					// a key is missing, so a response lacking any key leaves every stored value
					// unchanged.
					JSONObject jsonObject = new JSONObject(result);
					String hotLine = jsonObject.getString("hotline");
					String siteName = jsonObject.getString("siteName");
					String logo = jsonObject.getString("logo");
					SPhelper.putString(activity, Constant.SP.HOTLINE, hotLine);
					SPhelper.putString(activity, Constant.SP.SITE_NAME, siteName);
					SPhelper.putString(activity, Constant.SP.LOGO, logo);
				} catch (JSONException e) {
					e.printStackTrace();
					Logger.e(BaseActivity.TAG, e);
				}
			}
		}

	}

	/**
	 * 点击版本更新，联网查询版本信息
	 */
	public static class QueryVersion extends AsyncTask<String, Void, Object> {

		// 是否为自动检查（不显示进度框和已是最新版本的提示）
		private boolean isAuto;
		private ProgressDialog progressDialog;
		private final BaseActivity activity;

		public QueryVersion(BaseActivity activity) {
			super();
			this.activity = activity;
		}

		protected Object doInBackground(String... params) {
			String result = NetUtil.post(null, params[0]);
			Logger.i(BaseActivity.TAG, "queryVersion result = " + result);
			// A missing version or loadUrl key becomes an empty string instead of failing; an
			// empty response or unparsable JSON yields null.
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String version = jsonObject.has("version") ? jsonObject.getString("version") : "";
					String loadUrl = jsonObject.has("loadUrl") ? jsonObject.getString("loadUrl") : "";
					return new String[] { version, loadUrl };
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(BaseActivity.TAG, e);
				}
			}
			return null;
		}

		protected void onPostExecute(Object object) {
			// The dialog exists only for manual checks, because onPreExecute creates it only when
			// isAuto is false.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!isCancelled() && object != null) {
				String[] str = (String[]) object;
				String lastVersion = str[0];// 最新版本
				String loadUrl = str[1];// apk下载连接
				Logger.d(BaseActivity.TAG, "version=" + lastVersion + ", loadUrl=" + loadUrl);
				try {
					String curVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES).versionName; // 当前版本
					// The versions are compared by string equality, so any difference counts, even
					// a server version older than the installed one. Example: installed 1.2 and
					// server 1.3 store V1.3 and the download path, which UpdateActivity later
					// reads, and offer V1.3 for download.
					if (!TextUtils.isEmpty(lastVersion) && !curVersion.equals(lastVersion)) {
						SPhelper.putString(activity, Constant.SP.LAST_VERSION, "V".concat(lastVersion));
						// 存在新版本，保存下载地址
						SPhelper.putString(activity, Constant.SP.DOWNLOAD_APK, loadUrl);
						activity.alertUpdateMessage("V".concat(lastVersion), loadUrl);
					} else if (!isAuto) {
						activity.alertNoUpdate();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("TAG", e);
				}
			} else if (object == null && !isAuto) {
				// The failure toast is shown only for manual checks; automatic checks stay silent
				// when the query fails.
				ToastUtil.showLongToast(activity, R.string.checkFailedInfo);// 检查更新失败，请检查网络，稍后再试。
			}
		}

		protected void onPreExecute() {
			if (!isAuto) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setCancelable(false);
				progressDialog.setTitle(R.string.appstr);
				progressDialog.setMessage(activity.getString(R.string.check));
				progressDialog.show();
			}
		}

		public void setAuto(boolean isAuto) {
			this.isAuto = isAuto;
		}

	}

}
