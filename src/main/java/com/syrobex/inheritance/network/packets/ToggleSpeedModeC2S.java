/*
 * Toggles the sending player's speed mode and applies the matching movement-speed modifier on the
 * server. The handler flips the flag stored in the CULTIVATION attachment, calls applyModifier
 * with the new state, shows the status on the action bar and force-syncs the data. applyModifier
 * keeps no state of its own beyond the attribute. Calling it again with the current flag rebuilds
 * the bonus from the player's current realm.
 */
package com.syrobex.inheritance.network.packets;

import com.syrobex.inheritance.network.CultivationSyncHelper;
import com.syrobex.inheritance.registry.ModAttachments;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client toggles speed mode: a realm-scaled movement-speed bonus. */
public record ToggleSpeedModeC2S() implements CustomPacketPayload {
    public static final Type<ToggleSpeedModeC2S> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("inheritance", "toggle_speed_mode"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleSpeedModeC2S> STREAM_CODEC = new StreamCodec<>() {
        @Override public ToggleSpeedModeC2S decode(@Nonnull RegistryFriendlyByteBuf buf) { return new ToggleSpeedModeC2S(); }
        @Override public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull ToggleSpeedModeC2S pkt) { /* no payload */ }
    };
    /**
     * The same id is used to find, remove and add the modifier, so each player carries at most one
     * speed-mode modifier.
     */
    public static final ResourceLocation SPEED_MODIFIER = ResourceLocation.fromNamespaceAndPath("inheritance", "speed_mode");

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ToggleSpeedModeC2S pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            var data = sp.getData(ModAttachments.CULTIVATION.get());
            boolean on = !data.isSpeedMode();
            data.setSpeedMode(on);
            // Applied after the flag is stored and before the sync.
            applyModifier(sp, on);
            sp.displayClientMessage(Component.literal("Speed mode: " + (on ? "ON" : "OFF")), true);
            CultivationSyncHelper.forceSync(sp, "ToggleSpeedModeC2S");
        });
    }

    /** Adds or removes the speed-mode modifier: +20% base speed, +3% per realm above 1, at most +60%. */
    public static void applyModifier(ServerPlayer sp, boolean on) {
        AttributeInstance inst = sp.getAttribute(Attributes.MOVEMENT_SPEED);
        // A player without a movement-speed attribute gets no modifier, although the caller has
        // already toggled the flag.
        if (inst == null) return;
        // Any existing modifier is removed first, so turning off clears the bonus and turning on
        // replaces an amount computed at an older realm.
        if (inst.getModifier(SPEED_MODIFIER) != null) inst.removeModifier(SPEED_MODIFIER);
        if (!on) return;
        int realm = sp.getData(ModAttachments.CULTIVATION.get()).getRealm();
        // Worked values: realm 1 or below gives 0.2; realm 5 gives 0.2 + 4 * 0.03 = 0.32; realm 14
        // gives 0.59; realm 15 gives 0.62, which is capped to 0.6, as is every higher realm.
        double amount = Math.min(0.6, 0.2 + Math.max(0, realm - 1) * 0.03);
        // ADD_MULTIPLIED_BASE adds the amount times the base value, so 0.32 raises base speed by
        // 32%. As a transient modifier, it is not saved with the player's attributes.
        inst.addOrUpdateTransientModifier(new AttributeModifier(SPEED_MODIFIER, amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }
}
