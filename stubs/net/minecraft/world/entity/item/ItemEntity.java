// Stand-in for the host (Minecraft/NeoForge): an item stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level); setPos(x, y, z); this.item = item; bbWidth = 0.25F; bbHeight = 0.25F;
    }
    public ItemStack getItem() { return item; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }

    /**
     * Items here never age, merge or despawn, unlike the host's item entities.
     */
    @Override public void tick() { super.tick(); if (pickupDelay > 0) pickupDelay--; }
}
