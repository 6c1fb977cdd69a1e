/*
 * Sets up app-wide state when the process starts. onCreate stores a static self-reference and
 * picks a cache directory: a folder on external storage when it is mounted, or else the internal
 * cache. It then registers a receiver that switches that directory as storage is ejected or
 * mounted, and installs a crash handler that appends a timestamp and stack trace to a log file
 * there. Finally it saves a default domain in preferences if none is stored. Activities add and
 * remove themselves from a list so exitApplication can finish them all.
 */
package ce.zshop.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import ce.framework.core.util.Logger;
import ce.framework.core.util.SPhelper;
import ce.framework.core.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ce.zshop.R;

public class AndroidApplication extends Application {
	/**
	 * Assigned in onCreate, so getInstance returns null until the framework has created the
	 * application.
	 */
	private static AndroidApplication instance;
	/**
	 * ArrayList accepts duplicates, and remove drops only the first matching entry.
	 */
	private List<Activity> activitys = new ArrayList<Activity>();
	/**
	 * Empty until onCreate runs initCacheDirPath, then rewritten by the receiver; the crash
	 * handler reads it at crash time, so logs follow the current location.
	 */
	static String cacheDir = "";
	
	public static String getCacheDirPath(){
		return cacheDir;
	}
	
	public static AndroidApplication getInstance() {
		return instance;
	}
	
	private void initCacheDirPath(){
		File cache;
		// The path is the external root followed by CACHE_PATH; mkdir creates only that last
		// folder.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//判断是否有SD卡  
			cache = new File(Environment.getExternalStorageDirectory()+Constant.CACHE_PATH);
			if (!cache.exists()) {//判断文件夹是否存在
				cache.mkdir();//创建文件夹
			}
		}else{
			cache = AndroidApplication.this.getApplicationContext().getCacheDir();
		}
		cacheDir = cache.getAbsolutePath();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The cache path must be set before the crash handler is installed, or a crash log would
		// be written relative to an empty directory string.
		initCacheDirPath();
		registerSdCardRecvier();
		// Set on the thread running onCreate only, which is the main thread.
		Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				FileOutputStream fos = null;
				try {
					File logFile = new File(cacheDir, Constant.LOG_FILE_NAME);
					// Opened in append mode so each crash adds a block instead of replacing
					// earlier ones.
					fos = new FileOutputStream(logFile, true);
					fos.write(new Date().toLocaleString().concat("\n").getBytes());
					fos.write(Log.getStackTraceString(ex).getBytes());
					fos.write("\n\n".getBytes());
					fos.flush();
					
				} catch (IOException e) {
				} finally{
					StreamUtil.release(fos);
					// Runs after the log is written or has failed, so the usual crash handling still follows.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, ex);
				}
			}
		});
		String cache_domain = SPhelper.getString(this, Constant.SP.DOMAIN, "");
		if(TextUtils.isEmpty(cache_domain)){
			String default_domain = "http://".concat(this.getString(R.string.default_domain));
			SPhelper.putString(this, Constant.SP.DOMAIN, default_domain);
			Logger.i("AndroidApplication", "初始化域名：default_domain = " + this.getString(R.string.default_domain));
		}
	}
	
	/**
	 * Returns an empty string if the key was never written.
	 */
	public String getDoamin(){
		return SPhelper.getString(this, Constant.SP.DOMAIN, "");
	}
	
	public void addActivity(Activity activity) {
		activitys.add(activity);
	}
	
	public void removeActivity(Activity activity) {
		activitys.remove(activity);
	}

	/**
	 * Each tracked activity is finished, then the list is emptied; with killProcess true the VM
	 * exits with status -1 afterwards.
	 */
	public void exitApplication(boolean killProcess) {
		for (Activity activity : activitys) {
			activity.finish();
		}
		activitys.clear();
		if (killProcess)
			System.exit(-1);
	}
	
	private void registerSdCardRecvier(){
		SdCardBroadCastReceiver receiver = new SdCardBroadCastReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.setPriority(Integer.MAX_VALUE);
		// Media mount and eject broadcasts carry a file-scheme data URI, so without this scheme
		// the filter would not match them.
		filter.addDataScheme(ContentResolver.SCHEME_FILE);
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Static nested class holding the application explicitly, and it writes the outer static
	 * cacheDir directly.
	 */
	static class SdCardBroadCastReceiver extends BroadcastReceiver{
		private final AndroidApplication application;
		SdCardBroadCastReceiver(AndroidApplication application){
			this.application = application;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		    // On eject it falls back to the internal cache; on mount it rebuilds the external
		    // folder the same way initCacheDirPath does.
		    if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
		    	cacheDir = application.getApplicationContext().getCacheDir().getAbsolutePath();
		    }        

		    if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			    File cache = new File(Environment.getExternalStorageDirectory()+Constant.CACHE_PATH);
			    if (!cache.exists()) {//判断文件夹是否存在
			    	cache.mkdir();//创建文件夹
			    }
			    cacheDir = cache.getAbsolutePath();
		    }  
		}
	}
}
