// Stand-in for the host (Minecraft/NeoForge): an item type.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** Block to its placing item, filled by BlockItem. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final int maxStackSize;

    public Item(Properties props) { this.maxStackSize = props.maxStackSize; }

    @Override public Item asItem() { return this; }
    public int getMaxStackSize() { return maxStackSize; }
    /** Right-click with this item; plain items do nothing. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Plain items always pass here, while the host's also start eating when the stack is food.
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }
    @Override public String toString() { ResourceLocation id = BuiltInRegistries.ITEM.getKey(this); return id != null ? id.toString() : getClass().getSimpleName(); }

    /**
     * Only the stack size is kept; the host's properties also set durability, food and more.
     */
    public static class Properties {
        int maxStackSize = 64;
        public Properties stacksTo(int n) { maxStackSize = n; return this; }
    }
}
