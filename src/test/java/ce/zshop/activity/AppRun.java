package ce.zshop.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import ce.framework.core.util.SPhelper;
import ce.zshop.base.Constant;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stub.ShopServer;

/** Runs the app as its launcher does, against the shop server stand-in. */
public class AppRun {

	static ShopServer server() throws Exception {
		return ShopServer.startAsProxy();
	}

	/** Lets the main looper and the app's requests run until the condition holds. */
	static void until(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T launch() throws Exception {
		server();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<T> type = (Class<T>) Class.forName(launch.getComponent().getClassName());
		return Robolectric.buildActivity(type, launch).setup().get();
	}

	/** Starts the app and waits for its start-up requests: domain, start page, site data, install. */
	static MainActivity start() throws Exception {
		final MainActivity activity = launch();
		until(() -> shadowOf(activity.webview).getLastLoadedUrl() != null
				&& !SPhelper.getString(activity, Constant.SP.SITE_NAME, "").isEmpty()
				&& !SPhelper.getString(activity, Constant.SP.INTALL_STATISTICS, "").isEmpty());
		return activity;
	}

	static String sp(String key) {
		return SPhelper.getString(RuntimeEnvironment.getApplication(), key, "");
	}
}
