/*
 * Version screen built from values saved by BaseActivity's tasks: the newest version and download
 * path come from QueryVersion, and the logo and site name from QuerySiteData. It shows the logo
 * and the installed version. When a differing version is stored, it shows an update row whose
 * button opens the shared update dialog.
 */
package ce.zshop.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ce.framework.core.util.Logger;
import ce.framework.core.util.SPhelper;
import ce.framework.widget.BImageView;
import ce.zshop.R;
import ce.zshop.base.Constant;

/**
 * 版本更新
 * 
 */
public class UpdateActivity extends BaseActivity {

	private ImageButton btn_back;// 返回按钮
	private RelativeLayout rl_update;
	private TextView tv_update_version;
	private Button btn_update;
	String lastVersion;
	String downloadApk;
	private TextView tv_zshop_info;
	private TextView tv_zshop;
	private BImageView iv_logo;

	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.ib_left_btn);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		rl_update = (RelativeLayout) findViewById(R.id.rl_update);
		tv_update_version = (TextView) findViewById(R.id.tv_update_version);
		btn_update = (Button) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This reads the fields filled in onCreate; they are set after initView, but the
				// button reads them only when clicked.
				alertUpdateMessage(lastVersion, downloadApk);
			}
		});
		tv_zshop_info = (TextView) findViewById(R.id.tv_zshop_info);
		tv_zshop = (TextView) findViewById(R.id.tv_zshop);
		iv_logo = (BImageView) findViewById(R.id.iv_logo);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		initView();

		lastVersion = SPhelper.getString(this, Constant.SP.LAST_VERSION, "");
		downloadApk = SPhelper.getString(this, Constant.SP.DOWNLOAD_APK, "");
		String logo = SPhelper.getString(this, Constant.SP.LOGO, "");
		String domain = SPhelper.getString(this, Constant.SP.DOMAIN, "");
		// The logo is loaded only when both the stored domain and the logo path are present,
		// joined as domain followed by logo.
		if (!TextUtils.isEmpty(logo) && !TextUtils.isEmpty(domain)) {
			iv_logo.setURL(domain.concat(logo));
		}
		String siteName = SPhelper.getString(this, Constant.SP.SITE_NAME, "");
		if (!TextUtils.isEmpty(siteName)) {
			tv_zshop.setText(getString(R.string.version_zshop, siteName));
		}
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			String versionName = pi.versionName;
			// With no stored site name, the text starts with an empty string.
			tv_zshop_info.setText(siteName + getString(R.string.current_version, versionName));
			// QueryVersion stores versions with a V prefix, so the installed name gets one before
			// comparing. Example: installed 1.2 with stored V1.3 shows the row; a stored V1.2 or
			// nothing leaves it as the layout sets it.
			if (!TextUtils.isEmpty(lastVersion)
					&& !lastVersion.equals("V".concat(pi.versionName))) {
				rl_update.setVisibility(View.VISIBLE);
				tv_update_version.setText(getString(R.string.upd_version, lastVersion));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("UpdateActivity", e);
		}
	}

}
