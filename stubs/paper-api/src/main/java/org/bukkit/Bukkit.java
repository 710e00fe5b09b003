// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.Nullable;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /**
     * Replaces any server already set, where Bukkit's setServer throws once a server exists.
     */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static int getCurrentTick() {
        return server.getCurrentTick();
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    @Nullable
    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }

    @Nullable
    public static Player getPlayer(UUID id) {
        return server.getPlayer(id);
    }
}
