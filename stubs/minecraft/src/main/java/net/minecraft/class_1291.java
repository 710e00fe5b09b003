// Stand-in for Minecraft's class_1291 (StatusEffect): an identity only, for running the mod's mixins without the game.
package net.minecraft;

public class class_1291 {
}
