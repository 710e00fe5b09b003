// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
