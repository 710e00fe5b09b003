// Stand-in game run: the game's part only, with the mod loaded through the stand-in loader agent.
package standin.fabric;

import net.minecraft.class_1309;
import net.minecraft.class_1548;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_3218;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        class_3218 world = new class_3218();
        class_1548 creeper = new class_1548(world, 0.0D, 64.0D, 0.0D);
        class_1646 villager = new class_1646(world, 10.0D, 64.0D, 0.0D);
        class_1657 player = new class_1657(world, 3.0D, 64.0D, 0.0D);

        // The game's targeting picks the player.
        creeper.method_5980(player);

        class_1309 target = creeper.method_5968();
        String name = target == villager ? "the villager" : target == player ? "the player" : "nothing";
        System.out.println("The creeper targets " + name + ".");
    }
}
