// Stand-in for the host (Minecraft/NeoForge): the vanilla blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = reg("air", new Block(Properties.of().air()));
    public static final Block STONE = reg("stone", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block DEEPSLATE = reg("deepslate", new Block(Properties.of().strength(3.0F, 6.0F)));
    public static final Block DIRT = reg("dirt", new Block(Properties.of().strength(0.5F)));
    public static final Block GRASS_BLOCK = reg("grass_block", new Block(Properties.of().strength(0.6F)));
    public static final Block BEDROCK = reg("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block OAK_LEAVES = reg("oak_leaves", new Block(Properties.of().strength(0.2F).noOcclusion()));
    public static final Block COAL_ORE = reg("coal_ore", new Block(Properties.of().strength(3.0F, 3.0F)));
    public static final Block IRON_ORE = reg("iron_ore", new Block(Properties.of().strength(3.0F, 3.0F)));
    public static final Block DIAMOND_ORE = reg("diamond_ore", new Block(Properties.of().strength(3.0F, 3.0F)));
    public static final Block WATER = reg("water", new Block(Properties.of().liquid().strength(100.0F)));
    /** Fire needs a sturdy block below it. */
    public static final Block FIRE = reg("fire", new Block(Properties.of().noCollission().instabreak()) {
        // Only a sturdy block below keeps fire here; Minecraft's fire also survives beside
        // flammable blocks.
        @Override protected boolean canSurvive(BlockState state, Level level, BlockPos pos) {
            BlockPos below = pos.below();
            return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
        }
    });

    private static Block reg(String name, Block b) { return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), b); }
    /** Sets the loot item a vanilla block drops instead of itself. */
    public static void setDrop(Block b, ItemLike drop) { b.drop = drop; }
}
