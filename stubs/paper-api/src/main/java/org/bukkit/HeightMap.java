// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit;

/**
 * Motion-blocking blocks are solid or liquid; the second form leaves leaves out.
 */
public enum HeightMap {
    MOTION_BLOCKING,
    MOTION_BLOCKING_NO_LEAVES
}
