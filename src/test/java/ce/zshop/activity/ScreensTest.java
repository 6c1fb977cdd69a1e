/*
 * Drives the settings screen, the WeChat entry activity, BImageView image loading and the
 * application's crash and storage handling through Robolectric, checking each result on screen, in
 * shared preferences or on disk. Background work is awaited either by idling the main looper or by
 * polling with AppRun.until, and the image test needs AppRun.server() to have run before any URL
 * is loaded.
 */
package ce.zshop.activity;

import static ce.zshop.activity.AppRun.sp;
import static ce.zshop.activity.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.Formatter;
import android.widget.TextView;

import ce.framework.core.util.Utils;
import ce.framework.widget.BImageView;
import ce.zshop.R;
import ce.zshop.base.AndroidApplication;
import ce.zshop.base.Constant;
import ce.zshop.wxapi.WXEntryActivity;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Relative to the working directory; the logo there is 120 pixels wide, the width the image
	 * test expects whenever it is shown unscaled.
	 */
	static final String LOGO = "stubs/server/www/m.zshop-two.example/images/logo.png";

	/**
	 * Reads a TextView's current text as a String so it can be compared with formatted sizes and
	 * string resources.
	 */
	static String text(SettingActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsClearTheCacheAndChooseTheInitialPage() throws Exception {
		AndroidApplication app = (AndroidApplication) RuntimeEnvironment.getApplication();
		File cached = new File(app.getCacheDir(), "page.cache");
		// 2048 zero bytes give the cache a known size, so the screen must show
		// formatFileSize(2048) before anything is cleared.
		Files.write(cached.toPath(), new byte[2048]);
		SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
		assertEquals(Formatter.formatFileSize(activity, 2048), text(activity, R.id.tv_cache_size));
		assertEquals(activity.getString(R.string.index_page), text(activity, R.id.tv_initial_mode));

		activity.findViewById(R.id.rl_clear_cache).performClick();
		// In this dialog the negative button confirms the clear.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the UI updates posted by the clear before the size and toast are read.
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(Formatter.formatFileSize(activity, 0), text(activity, R.id.tv_cache_size));
		assertEquals(activity.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
		// The file may be deleted off the main thread, so its absence is polled rather than
		// asserted once.
		until(() -> !cached.exists());

		activity.findViewById(R.id.rl_initial_page).performClick();
		// The second choice in the list must store MEMBER_CARD_MODE; a fresh activity then shows
		// that mode, read back from the preference.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(SettingActivity.MEMBER_CARD_MODE, sp(Constant.SP.INITIAL_PAGE_MODE));
		SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
		assertEquals(activity.getString(R.string.member_card_mode), text(again, R.id.tv_initial_mode));
	}

	@Test
	public void weChatBringsUpTheAppAndShowsAnAppExtendMessage() {
		// With no extras the entry activity takes the plain-request path and must start
		// MainActivity.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
		assertEquals(MainActivity.class.getName(),
				shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		// An "extInfo" extra takes the app-extend path, and its text must come back as the latest
		// toast.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("extInfo", "order=7")).setup();
		assertEquals("order=7", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Sets the URL and polls until a drawable appears, since loading may finish on another thread.
	 */
	static Bitmap load(BImageView view, String url) throws Exception {
		view.setURL(url);
		until(() -> view.getDrawable() != null);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void imagesComeFromAPathAUrlTheDiskCacheAndTheMemoryCache() throws Exception {
		AppRun.server();
		BImageView view = new BImageView(RuntimeEnvironment.getApplication());
		Bitmap local = load(view, new File(LOGO).getAbsolutePath());
		assertEquals(120, local.getWidth());

		// a recycled view shows the next url it is given
		String url = "http://m.zshop-two.example/images/logo.png";
		view.recycle();
		view.setURL(url);
		// Polls until the bitmap is no longer the local one, which shows the recycled view took
		// the new URL.
		until(() -> ((BitmapDrawable) view.getDrawable()).getBitmap() != local);
		// A downloaded image is saved in the cache dir under the MD5 of its URL.
		assertTrue(new File(AndroidApplication.getCacheDirPath(), Utils.md5(url)).exists());
		BImageView again = new BImageView(RuntimeEnvironment.getApplication());
		again.setURL(url);
		// No wait here: a fresh view has a drawable straight after setURL, so it comes from the
		// memory cache.
		assertNotNull(again.getDrawable());

		String cachedOnly = "http://m.zshop-two.example/images/gone.png";
		// The logo is planted under the MD5 of a URL with no file behind it, so only the disk
		// cache can supply the 120-pixel image.
		Files.copy(Paths.get(LOGO), new File(AndroidApplication.getCacheDirPath(), Utils.md5(cachedOnly)).toPath());
		assertEquals(120, load(new BImageView(RuntimeEnvironment.getApplication()), cachedOnly).getWidth());

		BImageView small = new BImageView(RuntimeEnvironment.getApplication());
		small.setSize(60, 40);
		small.setCorners(10);
		Bitmap bitmap = load(small, new File("stubs/server/www/m.zshop-one.example/images/logo.png").getAbsolutePath());
		// setSize scales the image to 60 wide.
		assertEquals(60, bitmap.getWidth());
		// a rounded corner is transparent where the logo is opaque
		assertEquals(0, bitmap.getPixel(0, 0) >>> 24);

		// a download that breaks off partway leaves no cache file behind
		ServerSocket socket = new ServerSocket(0);
		// Answers one request with a single complete 0x40 (64-byte) chunk and then closes, leaving
		// out the final zero-length chunk, so the body ends early.
		new Thread(() -> {
			try (Socket client = socket.accept()) {
				client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
						+ "Transfer-Encoding: chunked\r\n\r\n40\r\n").getBytes());
				client.getOutputStream().write(Arrays.copyOf(Files.readAllBytes(Paths.get(LOGO)), 64));
			} catch (IOException e) {
			}
		}).start();
		String broken = "http://localhost:" + socket.getLocalPort() + "/images/broken";
		new BImageView(RuntimeEnvironment.getApplication()).setURL(broken);
		CountDownLatch done = new CountDownLatch(1);
		// The latch opens only after every task queued earlier on AsyncTask's serial executor has
		// run, so the cache check waits for a download queued there.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
		assertFalse(new File(AndroidApplication.getCacheDirPath(), Utils.md5(broken)).exists());
		socket.close();
	}

	@Test
	public void crashesAreLoggedAndTheSdCardSwitchesTheCacheDir() throws Exception {
		AndroidApplication app = (AndroidApplication) RuntimeEnvironment.getApplication();
		// The default handler is replaced for the test and restored in finally so later tests keep
		// the original one.
		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passedOn = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
		File logFile = new File(AndroidApplication.getCacheDirPath(), Constant.LOG_FILE_NAME);
		try {
			// The current thread's handler must write the crash to the log file and also pass the
			// throwable to the default handler set above.
			Thread.currentThread().getUncaughtExceptionHandler()
					.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
			assertTrue(new String(Files.readAllBytes(logFile.toPath())).contains("IllegalStateException: boom"));
			// a log that can't be written still hands the crash on
			logFile.delete();
			// A directory at the log file's path makes the write fail.
			logFile.mkdir();
			Thread.currentThread().getUncaughtExceptionHandler()
					.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(saved);
		}
		// One throwable from each crash, including the one whose log write failed.
		assertEquals(2, passedOn.size());

		// After an eject the cache path falls back to the app's internal cache dir.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
		shadowOf(app.getMainLooper()).idle();
		assertEquals(app.getCacheDir().getAbsolutePath(), AndroidApplication.getCacheDirPath());
		// After a mount it moves back to "zshop" on external storage.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		shadowOf(app.getMainLooper()).idle();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "zshop").getAbsolutePath(),
				AndroidApplication.getCacheDirPath());
	}
}
