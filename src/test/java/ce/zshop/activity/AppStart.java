package ce.zshop.activity;

import static ce.zshop.activity.AppRun.sp;
import static org.robolectric.Shadows.shadowOf;

import ce.zshop.base.Constant;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric against the shop server stand-in and prints what it shows and
 * stored: mvn -B -q test -Dtest=AppStart (the test command leaves it out by its name).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity activity = AppRun.start();
		System.out.println("web view:  " + shadowOf(activity.webview).getLastLoadedUrl());
		System.out.println("domain:    " + sp(Constant.SP.DOMAIN));
		System.out.println("site name: " + sp(Constant.SP.SITE_NAME));
		System.out.println("hotline:   " + sp(Constant.SP.HOTLINE));
		System.out.println("file host: " + sp(Constant.SP.LOAD_URL));
	}
}
