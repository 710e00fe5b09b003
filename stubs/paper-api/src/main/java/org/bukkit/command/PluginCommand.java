// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.command;

import java.util.Collections;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * A command declared in a plugin.yml. When its executor answers false, the sender gets the usage.
 */
public final class PluginCommand extends Command {
    private final String usage;
    private final Plugin plugin;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, String usage, Plugin plugin) {
        super(name);
        this.usage = usage;
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // Paper throws for a disabled plugin and uses the plugin when no executor is set.
        if (executor == null || !plugin.isEnabled()) {
            sender.sendMessage("Unknown command: " + label);
            return false;
        }
        boolean handled = executor.onCommand(sender, this, label, args);
        if (!handled && !usage.isEmpty()) {
            sender.sendMessage(usage.replace("<command>", label));
        }
        return handled;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (tabCompleter == null || !plugin.isEnabled()) {
            return Collections.emptyList();
        }
        return tabCompleter.onTabComplete(sender, this, alias, args);
    }
}
