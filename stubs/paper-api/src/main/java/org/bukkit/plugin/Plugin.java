// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.plugin;

public interface Plugin {
    boolean isEnabled();
}
