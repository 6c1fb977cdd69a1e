/*
 * Routes the activity's link navigation and reacts to load events. A tel: link opens the dialer,
 * the stored PC-site URL opens outside the app, and other links stay in the WebView. When a page
 * finishes, the first finish only fades the splash. Each later finish picks full-screen landscape
 * for card.html, or portrait with the tab bar otherwise. On index.html it runs the one-time
 * version check, and it asks the page for its HTML and title through the script bridges. The first
 * load error asks for the domain again; later errors show the bundled error page.
 */
package ce.zshop.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ce.framework.core.util.Logger;
import ce.framework.core.util.SPhelper;
import ce.framework.core.util.ToastUtil;
import ce.zshop.R;
import ce.zshop.base.Constant;

class MainActivity$ShopWebViewClient extends WebViewClient {
    final MainActivity this$0;

    MainActivity$ShopWebViewClient(final MainActivity this$0) {
        super();
        this.this$0 = this$0;
    }
    
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (url.startsWith("tel:")) {
            // Everything after the first colon is the number, so "tel:400-800-1001" becomes
            // "4008001001". Returning true keeps the WebView from loading the tel: URL itself.
            String num = url.substring(url.indexOf(':') + 1);
            if (num.contains("-")) {
                num = num.replace("-", "");
            }
            Logger.d(MainActivity.TAG, "num=" + num);
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + num));
            this.this$0.startActivity(intent);
            return true;
        }
        else {
            // The PC-site URL comes from preferences; if none is stored, the empty default fails
            // the isEmpty check and no link matches.
            final String pcSiteUrl = SPhelper.getString(this.this$0.getApplicationContext(), Constant.SP.PC_SITE_URL, "");
            if (!TextUtils.isEmpty(pcSiteUrl) && url.equals(pcSiteUrl)) {
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                this.this$0.startActivity(intent);
                return true;
            }
            else {
                // The default WebViewClient returns false here, so the WebView loads the link
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }
    
    public void onPageFinished(final WebView webView, final String url) {
        super.onPageFinished(webView, url);
        Logger.i(MainActivity.TAG, "webview load ( " + url + " ) finish");
        // While the splash is still visible, only the fade runs, and the layout rules and version
        // check are skipped for this page.
        if (this.this$0.rl_splash != null && this.this$0.rl_splash.getVisibility() == View.VISIBLE) {
            // Logs the milliseconds elapsed since onCreate stored currentTimeMillis.
            Logger.d(MainActivity.TAG, "----> 4\u3001webView\u52a0\u8f7d\u9875\u9762\u8017\u65f6\uff1a" + (System.currentTimeMillis() - this.this$0.currentTimeMillis));
            this.this$0.startAnimation();
        }
        else if (!url.equals(this.this$0.domain.concat(Constant.URL.HISTORY)) && !this.this$0.isLoadingHistory) {
            // path part of the url, after scheme and host
            final String subUrl = url.substring(1 + url.indexOf('/', 7));
            Logger.d(MainActivity.TAG, "subUrl = " + subUrl);
            // card.html fills the screen in landscape, with no tab bar and no bottom margin;
            // setting isShowTabMenu to false stops the menu key from opening the menu.
            if (subUrl.startsWith("card.html")) {
                this.this$0.showFullScreen(true);
                this.this$0.showPortrait(false);
                this.this$0.isShowTabMenu = false;
                this.this$0.radioGroup.setVisibility(View.GONE);
                this.this$0.rl_main.setVisibility(View.VISIBLE);
                this.this$0.setWebViewMargin(this.this$0.webview, 0);
            } else {
                // Any other page returns to portrait with the window's normal flags, shows the tab
                // bar and gives the WebView a bottom margin of bodyMagin_bottom pixels.
                this.this$0.showFullScreen(false);
                this.this$0.showPortrait(true);
                this.this$0.isShowTabMenu = true;
                this.this$0.rl_main.setVisibility(View.VISIBLE);
                this.this$0.radioGroup.setVisibility(View.VISIBLE);
                int margin_bottom = this.this$0.getResources().getDimensionPixelSize(R.dimen.bodyMagin_bottom);
                this.this$0.setWebViewMargin(this.this$0.webview, margin_bottom);
            }
            // index.html repeats the non-card layout and adds the version check.
            if (subUrl.startsWith("index.html")) {
                this.this$0.showFullScreen(false);
                this.this$0.showPortrait(true);
                this.this$0.isShowTabMenu = true;
                this.this$0.rl_main.setVisibility(View.VISIBLE);
                this.this$0.radioGroup.setVisibility(View.VISIBLE);
                int margin_bottom = this.this$0.getResources().getDimensionPixelSize(R.dimen.bodyMagin_bottom);
                this.this$0.setWebViewMargin(this.this$0.webview, margin_bottom);

                // isCheckVersion starts true and is cleared right after onUpdate(true), so later
                // index loads skip the check unless the flag is set again.
                if (this.this$0.isCheckVersion) {
                    this.this$0.onUpdate(true);
                    this.this$0.isCheckVersion = false;
                }
            }
            // These script URLs pass the page's body HTML to the local_obj bridge and its title to
            // get_title. get_title is loaded second, so it becomes the WebView's last loaded URL.
            webView.loadUrl("javascript:window.local_obj.showSource(document.body.innerHTML);");
            webView.loadUrl("javascript:window.get_title.getTitle(document.title);");
        }
    }
    
    public void onPageStarted(final WebView webView, final String url, final Bitmap bitmap) {
        Logger.d(MainActivity.TAG, "onPageStarted: url = " + url);
    }
    
    public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
        Logger.i(MainActivity.TAG, "\u8bbf\u95ee\u5931\u8d25 error = " + failingUrl + " ,errorCode = " + errorCode + " ,description = " + description);
        // While errorCount is 0, an error asks the server for the domain again with loading
        // enabled and raises the count; once the count is 1 or more, errors show the error page
        // instead.
        if (this.this$0.errorCount < 1) {
            this.this$0.getDomainForNet(true);
            ++this.this$0.errorCount;
        }
        else {
            // currentUrl keeps the failing URL for the error page's reload_page button, and the
            // flag clears history once the error page finishes. The history panel is hidden and
            // the tab bar shown, so the user can still navigate.
            this.this$0.isClearHistroy = true;
            this.this$0.currentUrl = failingUrl;
            webView.loadUrl(this.this$0.errorPage);
            this.this$0.isShowTabMenu = true;
            if (this.this$0.rl_history.getVisibility() == View.VISIBLE) {
                this.this$0.rl_history.setVisibility(View.GONE);
            }
            if (this.this$0.radioGroup.getVisibility() != View.VISIBLE) {
                this.this$0.radioGroup.setVisibility(View.VISIBLE);
            }
            ToastUtil.showToast(this.this$0, R.string.error_network);
        }
    }
}
