/*
 * Settings screen that shows the size of the app cache directory, clears it on confirmation, and
 * lets the user choose the page the app opens with. onCreate sums the cache size into the
 * cacheSize field before initView displays it, so that order matters. The chosen start page is
 * saved under INITIAL_PAGE_MODE as INDEX_MODE or MEMBER_CARD_MODE and read back on the next
 * onCreate.
 */
package ce.zshop.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ce.framework.core.util.Logger;
import ce.framework.core.util.SPhelper;
import ce.framework.core.util.ToastUtil;
import ce.zshop.R;
import ce.zshop.base.Constant;

import java.io.File;

/**
 * 设置
 * 
 */
public class SettingActivity extends BaseActivity {

	static final String TAG = SettingActivity.class.getSimpleName();// 日志标签
	public static final String INDEX_MODE = "index_mode";
	public static final String MEMBER_CARD_MODE = "member_card_mode";

	TextView tv_initial_mode;// 初始化模式

	private ImageButton btn_back;// 返回按钮
	private RelativeLayout rl_clear_cache;
	private TextView tv_cache_size;
	/**
	 * This is a running total in bytes. getCacheSize adds into this field, so it must start at
	 * zero for a measurement.
	 */
	long cacheSize;
	private RelativeLayout rl_initial_page;

	// 弹出Dialog选择的条件
	public static final String[] items = { "首页", "电子会员卡页" };

	final void alertClearCache() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.settings);
		builder.setMessage(R.string.clear_cache);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		// The negative button clears the cache; the positive one only closes the dialog.
		builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Deletion runs on a separate thread, while the shown size is reset to zero at
				// once without waiting for that thread to finish.
				new Thread(new Runnable() {

					@Override
					public void run() {
						clearFile(getCacheDir());
					}
				}).start();
				cacheSize = 0;// 缓存大小
				tv_cache_size.setText(Formatter.formatFileSize(SettingActivity.this, cacheSize));
				ToastUtil.showToast(SettingActivity.this, R.string.clear_cache_success);
			}
		});
		builder.setPositiveButton(R.string.ok, null);
		builder.show();
	}

	private void initView() {
		tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
		tv_cache_size.setText(Formatter.formatFileSize(this, cacheSize));
		// 清除缓存
		rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		rl_clear_cache.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.i(TAG, "清除缓存");
				alertClearCache();
			}
		});

		btn_back = (ImageButton) findViewById(R.id.ib_left_btn);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		// 初始化模式
		tv_initial_mode = (TextView) findViewById(R.id.tv_initial_mode);
		rl_initial_page = (RelativeLayout) findViewById(R.id.rl_initial_page);
		// 0表示，不显示
		if ("0".equals(getResources().getString(R.string.noMemberCard))) {
			rl_initial_page.setVisibility(View.GONE);
		} else {
			rl_initial_page.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertInitialPage();
				}
			});
		}
	}

	protected void alertInitialPage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.initial_page);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// 添加选择列表项
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 第1个参数dialog：选择条目的弹出框
				// 第2个参数which：选择弹出框条目的下标，从0开始
				switch (which) {
				// The index follows the order of items: 0 stores INDEX_MODE, 1 stores
				// MEMBER_CARD_MODE, and the label is set to match.
				case 0:
					tv_initial_mode.setText(R.string.index_page);
					SPhelper.putString(getApplicationContext(), Constant.SP.INITIAL_PAGE_MODE, INDEX_MODE);
					break;
				case 1:
					tv_initial_mode.setText(R.string.member_card_mode);
					SPhelper.putString(getApplicationContext(), Constant.SP.INITIAL_PAGE_MODE, MEMBER_CARD_MODE);
					break;
				default:
					break;
				}
			}
		});

		// 显示弹出框
		builder.show();
	}

	public void clearFile(File dir) {
		File[] files = dir.listFiles();
		// Files are deleted at every depth, but the directories themselves are left in place.
		for (File file : files) {
			if (file.isDirectory()) {
				clearFile(file);// 递归删除子目录中的文件
			} else {
				file.delete();// 删除文件
			}
		}
	}

	public long getCacheSize(File dir) {
		if (dir == null) {
			return 0;
		}
		File[] files = dir.listFiles();
		// Sizes are added to the cacheSize field, not a local, so the recursive call needs no
		// return value and each directory entry also adds its own length. Example: a directory
		// holding files of 100 and 200 bytes adds 300 plus its own length.
		for (File file : files) {
			if (file.isDirectory()) {
				// 递归求出子目录文件的大小
				getCacheSize(file);
			}
			cacheSize += file.length();// 当前文件或目录的大小

		}
		return cacheSize;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// 获取文件缓存目录大小
		cacheSize = getCacheSize(this.getCacheDir());
		initView();

		// A missing preference defaults to INDEX_MODE; any stored value other than INDEX_MODE
		// shows the member-card label.
		if (INDEX_MODE.equals(SPhelper.getString(getApplicationContext(), Constant.SP.INITIAL_PAGE_MODE, INDEX_MODE))) {
			tv_initial_mode.setText(R.string.index_page);
		} else {
			tv_initial_mode.setText(R.string.member_card_mode);
		}
	}

}
