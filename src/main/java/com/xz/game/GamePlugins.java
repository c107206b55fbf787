/*
 * Holds a list of named plugins that take JSON commands and add entries to info results. A plugin
 * is either built by reflection from a class name, with GameSDKBridge.context passed to its
 * constructor, or added directly. Names stay unique because a new plugin replaces any earlier one
 * with the same name. handle routes a message by plugin name and reports whether a plugin took it,
 * and fillInfo lets each plugin write, in list order, into one shared result.
 */
package com.xz.game;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GamePlugins {
    public interface Plugin {
        public String getName();
        public void fillInfo(GameSDKBridge.GameResult result);
        public void handle(JSONObject data) throws Exception;
    }

    public List<Plugin> plugins = new ArrayList<>(5);

    public void addClass(String className) {
        try {
            // The class must implement Plugin and have a public constructor taking an Activity;
            // GameSDKBridge.context is read at this moment, so it should be set first. A missing
            // class and any other failure are only logged.
            Plugin plugin = (Plugin) Class.forName(className)
                    .getConstructor(Activity.class)
                    .newInstance(GameSDKBridge.context);
            addPlugin(plugin);
        } catch (ClassNotFoundException e) {
            GameSDKBridge.LOG("NotFoundGamePluginClass " + className);
        } catch (Exception e) {
            Log.e("xingz", e.getMessage(), e);
        }
    }

    public void addPlugin(Plugin plugin) {
        if (plugin == null) return;
        String name = plugin.getName();
        // Removal goes through the iterator so the list can shrink while it is being scanned; the
        // new plugin is then appended, taking last place in fillInfo order.
        Iterator<Plugin> iterator = plugins.iterator();
        while (iterator.hasNext()) {
            Plugin item = iterator.next();
            if (item.getName().equals(name)) {
                iterator.remove();
                Log.w("xingz", "FoundGamePluginSameName.Removed: [" + name + "] " + item);
            }
        }
        plugins.add(plugin);
    }

    public void fillInfo(GameSDKBridge.GameResult info) {
        for (Plugin plugin : plugins) {
            plugin.fillInfo(info);
        }
    }

    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Returns false when no plugin has this name, and lets any exception thrown by the plugin
     * propagate to the caller.
     */
    public boolean handle(String name, JSONObject data) throws Exception {
        Plugin plugin = getPlugin(name);
        if (plugin != null) {
            plugin.handle(data);
            return true;
        }
        return false;
    }
}
