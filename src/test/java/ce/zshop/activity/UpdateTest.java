/*
 * Runs UpdateActivity's version check against the file host named by the LOAD_URL preference: the
 * offer dialog and stored version info, the download and install intent, the same-version and
 * failure answers, and the version screen built from saved preferences. Each test starts from the
 * server and default host set in fileHost, and dialogs and toasts are awaited by polling because
 * the checks and downloads finish off the main thread.
 */
package ce.zshop.activity;

import static ce.zshop.activity.AppRun.sp;
import static ce.zshop.activity.AppRun.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ce.framework.core.util.SPhelper;
import ce.zshop.R;
import ce.zshop.base.AndroidApplication;
import ce.zshop.base.Constant;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The file hosts serve this path under a "project" directory, as the byte comparison in the
	 * first test shows.
	 */
	static final String APK = "/apk/zshop_apk/zshop_zh_cn/zshop-1.1.apk";

	/**
	 * Runs before every test, so the default host can be overridden inside a test after this
	 * point.
	 */
	@Before
	public void fileHost() throws Exception {
		AppRun.server();
		put(Constant.SP.LOAD_URL, "files.zshop-one.example");
	}

	static void put(String key, String value) {
		SPhelper.putString(RuntimeEnvironment.getApplication(), key, value);
	}

	/**
	 * Polls until the newest alert dialog shows exactly this message, then returns that dialog so
	 * a button can be clicked.
	 */
	static AlertDialog dialogSaying(String message) throws Exception {
		until(() -> message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		UpdateActivity activity = Robolectric.setupActivity(UpdateActivity.class);
		activity.onUpdate(false);
		AlertDialog offer = dialogSaying(activity.getString(R.string.update, "V1.1"));
		// The offer also records the latest version and its APK path in preferences.
		assertEquals("V1.1", sp(Constant.SP.LAST_VERSION));
		assertEquals(APK, sp(Constant.SP.DOWNLOAD_APK));

		// The negative button starts the download, and a "download in progress" dialog follows.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		dialogSaying(activity.getString(R.string.download_in));
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The APK is saved in the cache dir and must match the served file byte for byte.
		assertEquals(AndroidApplication.getCacheDirPath(), new File(install.getData().getPath()).getParent());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/www/files.zshop-one.example/project" + APK).toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void theSameVersionIsSaidOnlyWhenAskedAndNoAnswerToasts() throws Exception {
		put(Constant.SP.LOAD_URL, "files.zshop-two.example");
		UpdateActivity activity = Robolectric.setupActivity(UpdateActivity.class);
		// Of the two checks, only one shows a progress dialog and an answer, which the dialog
		// count of 2 confirms.
		activity.onUpdate(true);
		activity.onUpdate(false);
		dialogSaying(activity.getString(R.string.anupdate));
		// the manual check's progress dialog and its answer; the automatic check showed none
		assertEquals(2, ShadowDialog.getShownDialogs().size());

		// A host that cannot be reached makes the check fail, and the failure is reported as a
		// toast.
		put(Constant.SP.LOAD_URL, "files.nowhere.example");
		activity.onUpdate(false);
		until(() -> activity.getString(R.string.checkFailedInfo).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aFailedDownloadToasts() throws Exception {
		UpdateActivity activity = Robolectric.setupActivity(UpdateActivity.class);
		// Offers a path that has no file on the host, so accepting the offer must end in the
		// download-failed toast.
		activity.alertUpdateMessage("V1.1", "/apk/missing.apk");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until(() -> activity.getString(R.string.downloadFailed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theVersionScreenShowsTheSiteTheVersionsAndTheLogo() throws Exception {
		// With the site, logo and newest version already saved, the screen builds its texts and
		// update row from preferences without running a check.
		put(Constant.SP.DOMAIN, "http://m.zshop-one.example");
		put(Constant.SP.LOGO, "/images/logo.png");
		put(Constant.SP.SITE_NAME, "一号商城");
		put(Constant.SP.LAST_VERSION, "V1.1");
		put(Constant.SP.DOWNLOAD_APK, APK);
		UpdateActivity activity = Robolectric.setupActivity(UpdateActivity.class);
		assertEquals("一号商城客户端", ((TextView) activity.findViewById(R.id.tv_zshop)).getText().toString());
		assertEquals("一号商城客户端 V1.0", ((TextView) activity.findViewById(R.id.tv_zshop_info)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_update).getVisibility());
		assertEquals("最新版本 V1.1", ((TextView) activity.findViewById(R.id.tv_update_version)).getText().toString());
		// The logo is loaded from DOMAIN plus LOGO asynchronously, so it is polled.
		until(() -> ((ImageView) activity.findViewById(R.id.iv_logo)).getDrawable() != null);

		// The update button must bring up the offer for the saved version V1.1.
		activity.findViewById(R.id.btn_update).performClick();
		dialogSaying(activity.getString(R.string.update, "V1.1"));
	}
}
