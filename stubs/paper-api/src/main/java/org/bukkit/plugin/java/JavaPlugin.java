// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * The server creates the plugin from its plugin.yml and enables it; see Server#loadPlugin.
 */
public abstract class JavaPlugin implements Plugin {
    /**
     * Named after the class here; Paper names the logger after the plugin.
     */
    private final Logger logger = Logger.getLogger(getClass().getSimpleName());
    private boolean enabled;

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * A command of this plugin's plugin.yml, or null.
     */
    @Nullable
    public PluginCommand getCommand(String name) {
        PluginCommand command = Bukkit.getServer().getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }
}
