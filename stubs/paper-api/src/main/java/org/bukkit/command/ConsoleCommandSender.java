// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * The server console: it holds every permission, and prints and keeps what it is sent.
 */
public final class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new ArrayList<>();

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(message);
    }

    public List<String> getMessages() {
        return messages;
    }
}
