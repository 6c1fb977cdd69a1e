/*
 * Robolectric tests that start the app through AppRun against ShopServer and check it end to end.
 * They cover the domain query, the start page, the stored site data and the one-time install
 * report, tab links and link routing, and the Back and Menu keys. They also cover the
 * page-finished layout rules, progress handling, share text, error recovery, exit and the page
 * plugins. Most tests call the WebView clients and script bridges directly through Robolectric's
 * shadows rather than loading real pages.
 */
package ce.zshop.activity;

import static ce.zshop.activity.AppRun.sp;
import static ce.zshop.activity.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.GridView;

import ce.framework.core.util.SPhelper;
import ce.framework.web.plugin.app.Toast;
import ce.framework.web.plugin.app.WebKit;
import ce.framework.widget.TabMenu;
import ce.zshop.R;
import ce.zshop.base.Constant;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Domain the server returns for the app's site; every expected page URL below is built from
	 * it.
	 */
	static final String HOME = "http://m.zshop-one.example";

	static String lastUrl(MainActivity activity) {
		return shadowOf(activity.webview).getLastLoadedUrl();
	}

	/**
	 * Calls the registered client's onPageFinished directly, as if that URL had finished loading.
	 */
	static void finished(MainActivity activity, String url) {
		shadowOf(activity.webview).getWebViewClient().onPageFinished(activity.webview, url);
	}

	@Test
	public void startAsksTheDomainLoadsTheIndexStoresTheSiteAndReportsTheInstallOnce() throws Exception {
		// The install count is read before starting, so the check does not depend on earlier runs
		// against the same server.
		int installs = AppRun.server().installs("2015050500100");
		assertEquals(HOME, sp(Constant.SP.DOMAIN));
		MainActivity activity = AppRun.start();
		assertEquals(HOME + "/index.html", lastUrl(activity));
		assertEquals(HOME, activity.domain);
		assertEquals("http://www.zshop-one.example/", sp(Constant.SP.PC_SITE_URL));
		assertEquals("files.zshop-one.example", sp(Constant.SP.LOAD_URL));
		assertEquals("400-800-1001", sp(Constant.SP.HOTLINE));
		assertEquals("一号商城", sp(Constant.SP.SITE_NAME));
		assertEquals("/images/logo.png", sp(Constant.SP.LOGO));
		// start waited until the install flag was stored, so exactly one report reached the
		// server.
		assertEquals(installs + 1, AppRun.server().installs("2015050500100"));

		// The splash stays up until the first page finishes; ShopWebViewClient then fades it
		// instead of applying the page layout.
		assertEquals(View.VISIBLE, activity.rl_splash.getVisibility());
		finished(activity, HOME + "/index.html");
		assertEquals(View.GONE, activity.rl_splash.getVisibility());

		// A second start finds the install flag already stored, so installStatistics sends nothing
		// and the count stays the same.
		AppRun.start();
		assertEquals(installs + 1, AppRun.server().installs("2015050500100"));
	}

	@Test
	public void startOpensTheMemberCardWhenTheSettingsChoseIt() throws Exception {
		// A saved MEMBER_CARD_MODE makes loadMainPage load card.html instead of index.html.
		SPhelper.putString(RuntimeEnvironment.getApplication(), Constant.SP.INITIAL_PAGE_MODE,
				SettingActivity.MEMBER_CARD_MODE);
		assertEquals(HOME + "/card.html", lastUrl(AppRun.start()));
	}

	@Test
	public void anUnknownSiteKeepsTheStoredDomainAndNoDomainAtAllToasts() throws Exception {
		MainActivity activity = AppRun.start();
		// Site id "1" is one the server does not know.
		String unknown = Constant.URL.OSS_HOST + Constant.URL.QUERY_DOAMIN + "1";
		// domain is nulled so that the wait below ends only when the task sets it again.
		activity.domain = null;
		new MainActivity$QueryDomain(activity, false).execute(unknown);
		until(() -> activity.domain != null);
		// With a domain stored, the unknown site falls back to that stored value.
		assertEquals(HOME, activity.domain);

		// With the stored domain emptied, the task shows the errorDomain toast and leaves domain
		// as the empty string.
		SPhelper.putString(activity, Constant.SP.DOMAIN, "");
		activity.domain = null;
		new MainActivity$QueryDomain(activity, false).execute(unknown);
		until(() -> activity.getString(R.string.errorDomain).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", activity.domain);
	}

	@Test
	public void tabsLinksAndBackKey() throws Exception {
		MainActivity activity = AppRun.start();
		int[] tabs = { R.id.radio_home, R.id.radio_category, R.id.radio_trolley, R.id.radio_member,
				R.id.radio_search };
		String[] pages = { "/index.html", "/product_category.html", "/order_mycart.html",
				"/members_index.html", "/product_search.html" };
		// Each tab click loads HOME plus that tab's page, in the order onCreate pairs them.
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			assertEquals(HOME + pages[i], lastUrl(activity));
		}

		WebViewClient client = shadowOf(activity.webview).getWebViewClient();
		// A tel: link is consumed and opens the dialer with its dashes removed.
		assertTrue(client.shouldOverrideUrlLoading(activity.webview, "tel:400-800-1001"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001001", dial.getDataString());
		// The stored PC-site URL is consumed and opened with ACTION_VIEW instead of in the
		// WebView.
		assertTrue(client.shouldOverrideUrlLoading(activity.webview, "http://www.zshop-one.example/"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		// Any other link returns false, so the WebView would load it itself.
		assertFalse(client.shouldOverrideUrlLoading(activity.webview, HOME + "/p.html"));

		ShadowWebView web = shadowOf(activity.webview);
		// Two history entries make canGoBack true, so Back calls goBack once and the activity
		// keeps running.
		web.pushEntryToHistory(HOME + "/index.html");
		web.pushEntryToHistory(HOME + "/p.html");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pageFinishedRules() throws Exception {
		MainActivity activity = AppRun.start();
		// The first finished page only clears the splash; later calls go through the layout rules.
		finished(activity, HOME + "/index.html");

		// card.html gives full screen, landscape, no tab bar and no bottom margin; the title
		// request is the last script URL loaded.
		finished(activity, HOME + "/card.html");
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(View.GONE, activity.radioGroup.getVisibility());
		assertEquals(0, ((ViewGroup.MarginLayoutParams) activity.webview.getLayoutParams()).bottomMargin);
		assertEquals("javascript:window.get_title.getTitle(document.title);", lastUrl(activity));

		// Any other page restores portrait, the tab bar and the margin. isCheckVersion is still
		// set, because the first index.html finish went to the splash branch and only index.html
		// runs the check.
		finished(activity, HOME + "/members_index.html");
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(View.VISIBLE, activity.radioGroup.getVisibility());
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.bodyMagin_bottom),
				((ViewGroup.MarginLayoutParams) activity.webview.getLayoutParams()).bottomMargin);
		assertTrue(activity.isCheckVersion);

		// index.html runs onUpdate(true) and clears the flag, and the wait ends when an alert
		// dialog appears.
		finished(activity, HOME + "/index.html");
		assertFalse(activity.isCheckVersion);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		// Below 100% the progress row is shown; at 100% it is hidden, and with isClearHistroy set
		// the history is cleared.
		shadowOf(activity.webview).getWebChromeClient().onProgressChanged(activity.webview, 30);
		assertEquals(View.VISIBLE, activity.progressbar_ll.getVisibility());
		activity.isClearHistroy = true;
		shadowOf(activity.webview).getWebChromeClient().onProgressChanged(activity.webview, 100);
		assertEquals(View.GONE, activity.progressbar_ll.getVisibility());
		assertTrue(shadowOf(activity.webview).wasClearHistoryCalled());
	}

	@Test
	public void pageTitleShareImageAndShare() throws Exception {
		MainActivity activity = AppRun.start();
		((MainActivity$InJavaScriptGetTitle) shadowOf(activity.webview).getJavascriptInterface("get_title"))
				.getTitle("Red shoes");
		// The title set through get_title and the source passed to local_obj feed the share text.
		// Only the second img carries the marker, so its address is the one taken.
		MainActivity$InJavaScriptLocalObj page = (MainActivity$InJavaScriptLocalObj) shadowOf(activity.webview)
				.getJavascriptInterface("local_obj");
		page.showSource("<p>shoes</p><img src=\"/a.png\"><img class=\"iszqshareimg\" src=\"http://img.example/s.png\">");
		// Runs the main looper for 200 ms of fake time, so work posted to it, such as the
		// share-button change, gets done.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, activity.ivShareButton.getVisibility());

		activity.ivShareButton.performClick();
		// The started activity is the chooser, and the share intent is carried in its EXTRA_INTENT
		// extra.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text holds the title, the WebView's current URL and the share image, one per
		// line.
		assertEquals("Red shoes\n" + HOME + "/index.html\nhttp://img.example/s.png",
				share.getStringExtra(Intent.EXTRA_TEXT));

		// A page with no marked image hides the button, and getImgSrc resets imgSrc to null.
		page.showSource("<p>no image</p>");
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.GONE, activity.ivShareButton.getVisibility());
		assertNull(activity.imgSrc);
	}

	@Test
	public void loadErrorsAskTheDomainAgainThenShowTheErrorPage() throws Exception {
		MainActivity activity = AppRun.start();
		WebViewClient client = shadowOf(activity.webview).getWebViewClient();
		// Loading about:blank first lets the wait below see the change when the domain query loads
		// the index again.
		activity.webview.loadUrl("about:blank");
		// The first error queries the domain again, which ends with the index loaded.
		client.onReceivedError(activity.webview, -2, "failed", HOME + "/p.html");
		until(() -> (HOME + "/index.html").equals(lastUrl(activity)));

		// The next error shows the error page and the error_network toast.
		client.onReceivedError(activity.webview, -2, "failed", HOME + "/p.html");
		assertEquals("file:///android_asset/error.html", lastUrl(activity));
		assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
		// Opening and closing the asset fails the test if error.html is not packaged.
		activity.getAssets().open("error.html").close();
		((MainActivity$InJavaScriptReloadPage) shadowOf(activity.webview).getJavascriptInterface("reload_page")).reload();
		// reload_page loaded currentUrl, the failed URL; go_home then loads the index.
		assertEquals(HOME + "/p.html", lastUrl(activity));
		((MainActivity$InJavaScriptGoHome) shadowOf(activity.webview).getJavascriptInterface("go_home")).goHome();
		assertEquals(HOME + "/index.html", lastUrl(activity));
	}

	@Test
	public void menuItems() throws Exception {
		MainActivity activity = AppRun.start();
		// isShowTabMenu is true after start, so the menu key opens the menu.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(activity.tabMenu.isShowing());
		// The menu's content view is a group whose first child is the item grid, with one item for
		// each of the five icons set in onCreate.
		GridView grid = (GridView) ((ViewGroup) activity.tabMenu.getContentView()).getChildAt(0);
		assertEquals(5, grid.getAdapter().getCount());
		// The third item's update badge stays hidden until LAST_VERSION is stored, then shows on a
		// newly built view.
		View version = grid.getAdapter().getView(2, null, grid);
		assertEquals(View.GONE, version.findViewById(R.id.tab_menu_img_update_id).getVisibility());
		SPhelper.putString(activity, Constant.SP.LAST_VERSION, "V1.1");
		version = grid.getAdapter().getView(2, null, grid);
		assertEquals(View.VISIBLE, version.findViewById(R.id.tab_menu_img_update_id).getVisibility());

		// Item 0 closes the menu and dials the stored hotline with its dashes kept, because
		// callServicePhone passes the number through unchanged.
		grid.performItemClick(null, 0, 0);
		assertFalse(activity.tabMenu.isShowing());
		assertEquals("tel:400-800-1001", shadowOf(activity).getNextStartedActivity().getDataString());
		// Item 1 opens the history page, shows the history panel and hides the tabs; the panel's
		// back button returns home and clears isLoadingHistory.
		grid.performItemClick(null, 1, 1);
		assertEquals(HOME + "/pro_view.html", lastUrl(activity));
		assertEquals(View.VISIBLE, activity.rl_history.getVisibility());
		assertEquals(View.GONE, activity.radioGroup.getVisibility());
		activity.findViewById(R.id.btn_back).performClick();
		assertEquals(HOME + "/index.html", lastUrl(activity));
		assertEquals(View.VISIBLE, activity.radioGroup.getVisibility());
		assertFalse(activity.isLoadingHistory);
		// Items 2 and 3 start UpdateActivity and SettingActivity; item 4 shows a dialog whose
		// message is the curversion string.
		grid.performItemClick(null, 2, 2);
		assertEquals(UpdateActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(null, 3, 3);
		assertEquals(SettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(null, 4, 4);
		assertEquals(activity.getString(R.string.curversion),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void exitFinishesEveryOpenActivity() throws Exception {
		MainActivity activity = AppRun.start();
		// A second activity is opened so that the test can check exit finishes it as well.
		SettingActivity settings = org.robolectric.Robolectric.setupActivity(SettingActivity.class);
		activity.onExit(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clicking the dialog's negative button and then running the looper finishes both
		// activities.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void pagePluginsReachTheActivity() throws Exception {
		MainActivity activity = AppRun.start();
		// The plugins are looked up under the simple class names that addPlugin exposes them by.
		WebKit webKit = (WebKit) shadowOf(activity.webview).getJavascriptInterface("WebKit");
		Toast toast = (Toast) shadowOf(activity.webview).getJavascriptInterface("Toast");
		toast.toast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		// webKit.loadUrl goes through onShouldOverrideUrlLoading: a normal link loads in the
		// WebView, a tel: link opens the dialer, and both return true.
		assertTrue(webKit.loadUrl(HOME + "/p.html"));
		assertEquals(HOME + "/p.html", lastUrl(activity));
		assertTrue(webKit.loadUrl("tel:123"));
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
		webKit.goHome();
		assertEquals(HOME + "/index.html", lastUrl(activity));
		// reload loads currentUrl, which is set here by hand.
		activity.currentUrl = HOME + "/q.html";
		webKit.reload();
		assertEquals(HOME + "/q.html", lastUrl(activity));
		webKit.exit();
		assertTrue(activity.isFinishing());

		// After onDestroy has reached the plugin manager, the plugin's goHome no longer changes
		// the WebView, which still shows q.html.
		activity.onDestroy();
		webKit.goHome();
		assertEquals(HOME + "/q.html", lastUrl(activity));
	}
}
