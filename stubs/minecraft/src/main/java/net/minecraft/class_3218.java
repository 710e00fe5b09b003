// Stand-in for Minecraft's class_3218 (ServerWorld): plain state only, for running the mod's mixins without the game.
package net.minecraft;

public class class_3218 extends class_1937 {
}
