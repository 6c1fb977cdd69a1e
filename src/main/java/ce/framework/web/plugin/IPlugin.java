/*
 * Lifecycle contract for plugins: they receive a Context, then pause, resume and destroy
 * callbacks.
 */
package ce.framework.web.plugin;

import android.content.Context;

public interface IPlugin {
	abstract void setContext(Context ctx);
	abstract void onPause(boolean multitasking);
	abstract void onResume(boolean multitasking);
	abstract void onDestroy();
}
