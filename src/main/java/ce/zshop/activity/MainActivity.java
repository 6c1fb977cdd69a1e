/*
 * Hosts the web pages in one WebView, together with a bottom tab bar, an options menu, a history
 * panel, a share button and a splash. onCreate wires the views, the web clients, the script
 * bridges and the plugins, then starts the domain query and onQuerySite. The package-visible
 * fields below are state shared with the nested clients and bridges, which reach them through
 * their this$0 reference. As the WebKitContext for plugins, it turns goHome, reload and link
 * requests into WebView loads, and it forwards pause, resume and destroy to the plugin manager.
 */
package ce.zshop.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import ce.framework.core.util.NetUtil;
import ce.framework.core.util.SPhelper;
import ce.framework.web.core.WebKitContext;
import ce.framework.web.plugin.IPlugin;
import ce.framework.web.plugin.PluginManager;
import ce.framework.web.plugin.app.Toast;
import ce.framework.web.plugin.app.WebKit;
import ce.framework.widget.TabMenu;
import ce.zshop.R;
import ce.zshop.base.Constant;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主界面：商城网页、底部导航、菜单
 * 
 */
public class MainActivity extends BaseActivity implements WebKitContext {

	static final String TAG = MainActivity.class.getSimpleName();// 日志标签

	RelativeLayout rl_splash;
	RelativeLayout rl_main;
	WebView webview;
	RadioGroup radioGroup;
	RelativeLayout rl_history;
	View progressbar_ll;
	ProgressBar main_progressbar;
	View ivShareButton;
	TabMenu tabMenu;
	Intent intent;
	/**
	 * Bound to the looper of the thread that constructs the activity, which is the main thread.
	 */
	Handler handler = new Handler();
	/**
	 * Holds the plugins registered by addPlugin; the lifecycle methods at the end forward to it.
	 */
	PluginManager pluginManager = new PluginManager();

	String domain;
	/**
	 * URL loaded by reload; ShopWebViewClient sets it to the failing URL on a load error.
	 */
	String currentUrl;
	/**
	 * Bundled asset shown once load errors go past the first retry.
	 */
	String errorPage = "file:///android_asset/error.html";
	String title;
	String imgSrc;// 分享图片
	/**
	 * Set at the start of onCreate; onPageFinished logs the time elapsed since then.
	 */
	long currentTimeMillis;
	/**
	 * Load errors counted by ShopWebViewClient; while it is 0, the next error queries the domain
	 * again.
	 */
	int errorCount;
	/**
	 * When true, the next load to reach 100% clears the WebView history, and the flag is reset.
	 */
	boolean isClearHistroy;
	/**
	 * False on card.html, which keeps the menu key from opening the menu and leaves the history
	 * panel up when a load finishes.
	 */
	boolean isShowTabMenu = true;
	/**
	 * True while the history page is shown; onPageFinished then skips its layout rules, and the
	 * history back button clears the flag.
	 */
	boolean isLoadingHistory;
	/**
	 * Stays true until an index.html finish after the splash has gone runs the version check.
	 */
	boolean isCheckVersion = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		currentTimeMillis = System.currentTimeMillis();
		rl_splash = (RelativeLayout) findViewById(R.id.rl_splash);
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		webview = (WebView) findViewById(R.id.webview);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup_main);
		rl_history = (RelativeLayout) findViewById(R.id.rl_history);
		progressbar_ll = findViewById(R.id.progressbar_ll);
		main_progressbar = (ProgressBar) findViewById(R.id.main_progressbar);
		ivShareButton = findViewById(R.id.iv_sharebutton);

		webview.getSettings().setJavaScriptEnabled(true);
		// Images stay blocked until ShopWebChromeClient sees the first load reach 100%.
		webview.getSettings().setBlockNetworkImage(true);
		webview.setWebViewClient(new MainActivity$ShopWebViewClient(this));
		webview.setWebChromeClient(new MainActivity$ShopWebChromeClient(this));
		// The names given here must match the ones page script uses: window.local_obj and
		// window.get_title in onPageFinished, and reload_page and go_home on the error page.
		webview.addJavascriptInterface(new MainActivity$InJavaScriptLocalObj(this), "local_obj");
		webview.addJavascriptInterface(new MainActivity$InJavaScriptGetTitle(this), "get_title");
		// 错误页面的按钮
		webview.addJavascriptInterface(new MainActivity$InJavaScriptReloadPage(this), "reload_page");
		webview.addJavascriptInterface(new MainActivity$InJavaScriptGoHome(this), "go_home");
		// Each plugin is exposed to script under its simple class name, here "WebKit" and "Toast".
		addPlugin(new WebKit());
		addPlugin(new Toast());

		// 底部导航
		final int[] tabs = { R.id.radio_home, R.id.radio_category, R.id.radio_trolley,
				R.id.radio_member, R.id.radio_search };
		final String[] pages = { Constant.URL.INDEX, Constant.URL.PRODUCT_CATEGORY,
				Constant.URL.ORDER_MYCART, Constant.URL.MEMBERS_INDEX, Constant.URL.PRODUCT_SEARCH };
		// tabs[i] opens pages[i], so both arrays must keep the same length and order; page is
		// copied into a final local so that each listener captures its own path.
		for (int i = 0; i < tabs.length; i++) {
			final String page = pages[i];
			findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					webview.loadUrl(domain.concat(page));
				}
			});
		}

		// 菜单
		tabMenu = new TabMenu(this, new MainActivity$BodyClickEvent(this), Color.DKGRAY);
		// The icon array and the label array pair by position, five entries each.
		tabMenu.SetBodyAdapter(new TabMenu.MenuBodyAdapter(this,
				new int[] { R.drawable.ic_menu_tel, R.drawable.ic_menu_history, R.drawable.ic_menu_version,
						R.drawable.ic_menu_setting, R.drawable.ic_menu_exit },
				new int[] { R.string.tel, R.string.history, R.string.version, R.string.settings,
						R.string.menu_exit }));

		// 浏览历史的返回按钮
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing isLoadingHistory before goHome lets the index page's layout rules run
				// again when it finishes.
				isLoadingHistory = false;
				rl_history.setVisibility(View.GONE);
				radioGroup.setVisibility(View.VISIBLE);
				goHome();
			}
		});

		// 分享
		ivShareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, title);
				// The text is the title, then the current URL, then the share image's address if
				// one was found, each on its own line.
				share.putExtra(Intent.EXTRA_TEXT, title + "\n" + webview.getUrl()
						+ (TextUtils.isEmpty(imgSrc) ? "" : "\n" + imgSrc));
				startActivity(Intent.createChooser(share, getString(R.string.share)));
			}
		});

		// The domain query runs with loadDomain true; the tabs and loadMainPage append to domain,
		// so they need it set first.
		getDomainForNet(true);
		onQuerySite();
	}

	private void addPlugin(IPlugin plugin) {
		plugin.setContext(this);
		pluginManager.addService(plugin);
		webview.addJavascriptInterface(plugin, plugin.getClass().getSimpleName());
	}

	/**
	 * 向维护服务器查询网站域名
	 */
	void getDomainForNet(boolean loadDomain) {
		// The query URL is OSS_HOST, then QUERY_DOAMIN, then the siteid string resource;
		// loadDomain is passed to the task unchanged.
		new MainActivity$QueryDomain(this, loadDomain).execute(Constant.URL.OSS_HOST
				+ Constant.URL.QUERY_DOAMIN + getString(R.string.siteid));
	}

	/**
	 * 加载首页，或设置中选择的电子会员卡页
	 */
	void loadMainPage() {
		// The saved start-page mode defaults to INDEX_MODE, so with nothing saved the index loads;
		// only MEMBER_CARD_MODE picks the card page.
		if (SettingActivity.MEMBER_CARD_MODE.equals(SPhelper.getString(this,
				Constant.SP.INITIAL_PAGE_MODE, SettingActivity.INDEX_MODE))) {
			webview.loadUrl(domain.concat(Constant.URL.MEMBER_CARD));
		} else {
			webview.loadUrl(domain.concat(Constant.URL.INDEX));
		}
	}

	/**
	 * 统计安装量，每次安装只报告一次
	 */
	void installStatistics() {
		// Any stored flag value skips the report. The flag is written as "1" only after post
		// returns a body, so a failed post is tried again on a later call.
		if (!TextUtils.isEmpty(SPhelper.getString(this, Constant.SP.INTALL_STATISTICS, "")))
			return;
		// domain is read here on the calling thread, before the background thread starts.
		final String url = domain.concat(Constant.URL.INSTALLED);
		new Thread(new Runnable() {
			public void run() {
				// NetUtil.post blocks, so it runs on its own thread; null means the request failed
				// or the answer was not 200.
				if (NetUtil.post(null, url) != null)
					SPhelper.putString(getApplicationContext(), Constant.SP.INTALL_STATISTICS, "1");
			}
		}).start();
	}

	void callServicePhone() {
		// Dashes are kept, as in "tel:400-800-1001"; an empty stored hotline still opens the
		// dialer, with "tel:" and no number.
		String hotline = SPhelper.getString(this, Constant.SP.HOTLINE, "");
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hotline)));
	}

	/**
	 * 保存页面中标记为 iszqshareimg 的图片地址，用于分享
	 */
	void getImgSrc(String html) {
		// Reset first, so a page without a marked image drops the previous page's address.
		imgSrc = null;
		// Matches the first img tag whose text contains iszqshareimg anywhere before the tag's
		// closing >, then takes its src value, quoted or not.
		Matcher img = Pattern.compile("<img[^>]*iszqshareimg[^>]*>").matcher(html);
		if (img.find()) {
			Matcher src = Pattern.compile("src=[\"']?([^\"'\\s>]+)").matcher(img.group());
			if (src.find())
				imgSrc = src.group(1);
		}
	}

	/**
	 * 启动画面淡出
	 */
	void startAnimation() {
		// Alpha runs from 1 to 0 over 500 ms, and visibility is set to GONE right after the
		// animation starts.
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(500);
		rl_splash.startAnimation(animation);
		rl_splash.setVisibility(View.GONE);
	}

	void showFullScreen(boolean fullScreen) {
		if (fullScreen)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	void showPortrait(boolean portrait) {
		// true locks portrait and false locks landscape; neither choice leaves the orientation
		// unlocked.
		setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	void setWebViewMargin(WebView view, int bottom) {
		// The cast needs the WebView's parent to give it margin layout params; setLayoutParams is
		// called again so the changed bottom margin takes effect in the next layout.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.bottomMargin = bottom;
		view.setLayoutParams(params);
	}

	public void goHome() {
		// Runs the same steps as the page's go_home button, through a new bridge instance each
		// time.
		new MainActivity$InJavaScriptGoHome(this).goHome();
	}

	public void reload() {
		new MainActivity$InJavaScriptReloadPage(this).reload();
	}

	public boolean onShouldOverrideUrlLoading(WebView view, String url) {
		// A fresh ShopWebViewClient handles tel: links and the PC-site URL itself; anything it
		// declines is loaded here. The result is always true, since the link is handled either
		// way.
		if (!new MainActivity$ShopWebViewClient(this).shouldOverrideUrlLoading(view, url))
			webview.loadUrl(url);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key toggles the menu, which opens only when isShowTabMenu allows it; the
			// key is consumed either way.
			if (tabMenu.isShowing())
				tabMenu.dismiss();
			else if (isShowTabMenu)
				tabMenu.showAtLocation(rl_main, Gravity.BOTTOM, 0, 0);
			return true;
		}
		// Back steps through WebView history; with nothing to go back to, the key falls through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		super.onPause();
		// Each lifecycle call reaches the plugins after the activity's own handling.
		pluginManager.onPause();
	}

	protected void onResume() {
		super.onResume();
		pluginManager.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		pluginManager.onDestory();
	}

}
