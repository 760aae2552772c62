// Stand-in for the host (Minecraft/NeoForge): spilling stacks into the world as item entities.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {}

    /** Splits the stack into random chunks of 10-30, each thrown with a small random motion. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        while (!stack.isEmpty()) {
            ItemEntity ie = new ItemEntity(level, x, y, z, stack.split(level.random.nextInt(21) + 10));
            ie.setDeltaMovement(level.random.nextGaussian() * 0.05, level.random.nextGaussian() * 0.05 + 0.2, level.random.nextGaussian() * 0.05);
            level.addFreshEntity(ie);
        }
    }
}
