// Stand-in for Minecraft's class_1569 (Monster): the marker of hostile mobs, for running the mod's mixins without the game.
package net.minecraft;

public interface class_1569 {
}
