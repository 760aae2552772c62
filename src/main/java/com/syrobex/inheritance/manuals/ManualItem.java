/*
 * An item whose stack stores a manual id as a string entry in its custom-data tag. setManualId and
 * getManualId write and read that entry. On the server, use looks the id up in Manuals, makes it
 * the player's active manual in the cultivation attachment, messages the player and syncs the
 * attachment. On the client, use returns success without changing anything.
 */
package com.syrobex.inheritance.manuals;

import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.network.CultivationSyncHelper;
import com.syrobex.inheritance.registry.ModAttachments;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/** A cultivation manual. The stack carries its manual id; using it makes that manual the active one. */
public class ManualItem extends Item {
    /**
     * Key of the manual entry inside the custom-data compound; other keys in that compound are
     * left alone.
     */
    private static final String KEY = "inheritance_manual";

    public ManualItem(Item.Properties props) { super(props); }

    public static void setManualId(ItemStack stack, ResourceLocation id) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        // copyTag returns a separate compound, so the edit only takes effect through the set call
        // below. Any existing keys are kept.
        CompoundTag tag = cd == null ? new CompoundTag() : cd.copyTag();
        tag.putString(KEY, id.toString());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Nullable
    public static ResourceLocation getManualId(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        if (cd == null) return null;
        CompoundTag tag = cd.copyTag();
        // Null when the key is absent or the stored string is not a valid resource id.
        return tag.contains(KEY) ? ResourceLocation.tryParse(tag.getString(KEY)) : null;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(@Nonnull Level level, @Nonnull Player player, @Nonnull InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        ResourceLocation id = getManualId(stack);
        // A blank manual (no id bound) does nothing.
        if (id == null) return InteractionResultHolder.pass(stack);
        // Only the server changes data. The client skips this block and falls through to success.
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            ManualType manual = Manuals.get(id);
            // The id is bound but not in the current registry, for example after a data-pack
            // reload removed that manual. The player gets an action-bar message (true) and the use
            // passes.
            if (manual == null) {
                sp.displayClientMessage(Component.translatable("message.inheritance.manual.unknown", id.toString()), true);
                return InteractionResultHolder.pass(stack);
            }
            CultivationData data = sp.getData(ModAttachments.CULTIVATION.get());
            // Replaces any previously active manual; the id is stored as a string.
            data.setActiveManual(id.toString());
            sp.displayClientMessage(Component.translatable("message.inheritance.manual.activated", id.toString(), manual.path()), false);
            try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][ManualItem] " + sp.getGameProfile().getName() + " now cultivates " + id); } catch (Throwable ignored) {}
            // sync sends a packet only when the cultivation snapshot checksum differs from the
            // last one sent to this player.
            CultivationSyncHelper.sync(sp, "ManualItem");
        }
        return InteractionResultHolder.success(stack);
    }
}
