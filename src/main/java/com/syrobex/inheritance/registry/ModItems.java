/*
 * Registers the mod's items and blocks in two deferred registers: two single-stack items, the
 * dragon vein ore block with its block item, and three essence items per element. Essence holders
 * are kept in per-element maps filled by the static initializer. They are read through essenceFor
 * and tieredEssence, both of which turn a null element into NEUTRAL. register must run before any
 * holder here is read.
 */
package com.syrobex.inheritance.registry;

import com.syrobex.inheritance.element.Element;
import com.syrobex.inheritance.formations.FormationCoreItem;
import com.syrobex.inheritance.manuals.ManualItem;
import com.syrobex.inheritance.world.dragonvein.DragonVeinOreBlock;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Items and blocks: the cultivation manual, the formation core, one essence per element plus two
 * refined grades ("pure" for tiers 7-9, "supreme" for tiers 10-12, the realms that can mine dragon
 * vein ore), and the dragon vein ore with its block item.
 */
public final class ModItems {
    private ModItems() {}

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "inheritance");
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "inheritance");

    public static final DeferredHolder<Item, ManualItem> CULTIVATION_MANUAL =
            ITEMS.register("cultivation_manual", () -> new ManualItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, FormationCoreItem> FORMATION_CORE =
            ITEMS.register("formation_core", () -> new FormationCoreItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Block, DragonVeinOreBlock> DRAGON_VEIN_ORE =
            BLOCKS.register("dragon_vein_ore", () -> new DragonVeinOreBlock(BlockBehaviour.Properties.of().strength(5.0f, 9.0f)));
    public static final DeferredHolder<Item, BlockItem> DRAGON_VEIN_ORE_ITEM =
            ITEMS.register("dragon_vein_ore", () -> new BlockItem(DRAGON_VEIN_ORE.get(), new Item.Properties()));

    /**
     * Filled once in the static block below and keyed by every Element constant, so a lookup with
     * a non-null element always finds a holder.
     */
    private static final Map<Element, DeferredHolder<Item, Item>> ESSENCES = new EnumMap<>(Element.class);
    private static final Map<Element, DeferredHolder<Item, Item>> PURE = new EnumMap<>(Element.class);
    private static final Map<Element, DeferredHolder<Item, Item>> SUPREME = new EnumMap<>(Element.class);

    static {
        // Three items per element: for an element whose id() returns "x" the ids are x_essence,
        // x_essence_pure and x_essence_supreme.
        for (Element e : Element.values()) {
            ESSENCES.put(e, ITEMS.register(e.id() + "_essence", () -> new Item(new Item.Properties())));
            PURE.put(e, ITEMS.register(e.id() + "_essence_pure", () -> new Item(new Item.Properties())));
            SUPREME.put(e, ITEMS.register(e.id() + "_essence_supreme", () -> new Item(new Item.Properties())));
        }
    }

    public static Item essenceFor(Element e) { return ESSENCES.get(e == null ? Element.NEUTRAL : e).get(); }

    /** The refined essence for a tier (7-9 pure, 10-12 supreme); null below tier 7. */
    public static Item tieredEssence(Element e, int tier) {
        Element el = e == null ? Element.NEUTRAL : e;
        // Checked highest first: tier 11 stops here and gets supreme, tier 8 falls through to
        // pure, tier 6 returns null; there is no upper cap, so tier 15 is also supreme.
        if (tier >= 10) return SUPREME.get(el).get();
        if (tier >= 7) return PURE.get(el).get();
        return null;
    }

    /**
     * Both registers must be attached during mod construction; until then no holder in this class
     * can be read.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }
}
