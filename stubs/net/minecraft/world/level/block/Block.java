// Stand-in for the host (Minecraft/NeoForge): a block type and what happens when it is broken.
package net.minecraft.world.level.block;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState defaultState = new BlockState(this);
    /** Loot: what breaking drops when it is not the block's own item. */
    @Nullable ItemLike drop;

    public Block(BlockBehaviour.Properties props) { super(props); }

    public final BlockState defaultBlockState() { return defaultState; }
    @Nullable public BlockState getStateForPlacement(BlockPlaceContext ctx) { return defaultBlockState(); }
    @Override public Item asItem() { return Item.BY_BLOCK.getOrDefault(this, Items.AIR); }

    /** Drops of a broken block: its loot item, or nothing for air. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity be, @Nullable Entity breaker, ItemStack tool) {
        Block b = state.getBlock();
        Item own = b.asItem(); // loads the item table, which also sets the vanilla loot items
        Item item = b.drop != null ? b.drop.asItem() : own;
        return item == Items.AIR ? List.of() : List.of(new ItemStack(item));
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity be, @Nullable Entity breaker, ItemStack tool) {
        if (level instanceof ServerLevel sl) for (ItemStack s : getDrops(state, sl, pos, be, breaker, tool)) popResource(level, pos, s);
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) return;
        ItemEntity ie = new ItemEntity(level, pos.getX() + 0.25 + level.random.nextDouble() * 0.5, pos.getY() + 0.25 + level.random.nextDouble() * 0.5,
                pos.getZ() + 0.25 + level.random.nextDouble() * 0.5, stack);
        ie.setDefaultPickUpDelay();
        level.addFreshEntity(ie);
    }

    protected void popExperience(ServerLevel level, BlockPos pos, int amount) { ExperienceOrb.award(level, Vec3.atCenterOf(pos), amount); }

    /** After a survival player broke this block (already removed): exhaustion and the block's drops. */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity be, ItemStack tool) {
        player.causeFoodExhaustion(0.005F);
        dropResources(state, level, pos, be, player, tool);
    }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
