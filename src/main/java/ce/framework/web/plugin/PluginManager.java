/*
 * Keeps registered plugins in insertion order and forwards each lifecycle event to every one of
 * them, always passing true as the multitasking flag.
 */
package ce.framework.web.plugin;

import java.util.ArrayList;
import java.util.List;

public class PluginManager {
	private List<IPlugin> plugins = new ArrayList<IPlugin>();

	/**
	 * Duplicates are not filtered, so a plugin added twice receives each event twice.
	 */
	public void addService(IPlugin plugin) {
		plugins.add(plugin);
	}

	public void onDestory() {
		for (IPlugin plugin : plugins) {
			plugin.onDestroy();
		}
	}

	public void onPause() {
		for (IPlugin plugin : plugins) {
			plugin.onPause(true);
		}
	}

	public void onResume() {
		for (IPlugin plugin : plugins) {
			plugin.onResume(true);
		}
	}


}
