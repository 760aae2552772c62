// Stand-in for the host (Minecraft/NeoForge): the vanilla items the host and mod use.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    private Items() {}

    public static final Item AIR = reg("air", new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item STONE = reg("stone", new BlockItem(Blocks.STONE, new Item.Properties()));
    public static final Item DIRT = reg("dirt", new BlockItem(Blocks.DIRT, new Item.Properties()));
    public static final Item DEEPSLATE = reg("deepslate", new BlockItem(Blocks.DEEPSLATE, new Item.Properties()));
    public static final Item STICK = reg("stick", new Item(new Item.Properties()));
    public static final Item COAL = reg("coal", new Item(new Item.Properties()));
    public static final Item RAW_IRON = reg("raw_iron", new Item(new Item.Properties()));
    public static final Item DIAMOND = reg("diamond", new Item(new Item.Properties()));
    public static final Item IRON_SWORD = reg("iron_sword", new SwordItem(new Item.Properties()));
    public static final Item IRON_AXE = reg("iron_axe", new AxeItem(new Item.Properties()));

    static {
        // Each block drops one fixed item set here; Minecraft reads loot tables, where tools,
        // enchantments and counts change the drop.
        Blocks.setDrop(Blocks.COAL_ORE, COAL);
        Blocks.setDrop(Blocks.IRON_ORE, RAW_IRON);
        Blocks.setDrop(Blocks.DIAMOND_ORE, DIAMOND);
        Blocks.setDrop(Blocks.GRASS_BLOCK, DIRT);
    }

    private static Item reg(String name, Item item) { return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item); }
}
