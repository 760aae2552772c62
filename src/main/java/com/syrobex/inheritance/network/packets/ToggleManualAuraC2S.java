/*
 * Flips the sending player's manual aura flag on the server, removes aura buffs when it turns off,
 * shows the status on the action bar and force-syncs the cultivation data back to the client. The
 * work runs on the main server thread. The packet carries no value, so the new state is always the
 * inverse of the stored flag.
 */
package com.syrobex.inheritance.network.packets;

import com.syrobex.inheritance.cultivation.system.ManualAuraSystem;
import com.syrobex.inheritance.network.CultivationSyncHelper;
import com.syrobex.inheritance.registry.ModAttachments;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client toggles its manual aura; ManualAuraSystem.tick does the rest while it is on. */
public record ToggleManualAuraC2S() implements CustomPacketPayload {
    public static final Type<ToggleManualAuraC2S> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("inheritance", "toggle_manual_aura"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleManualAuraC2S> STREAM_CODEC = new StreamCodec<>() {
        @Override public ToggleManualAuraC2S decode(@Nonnull RegistryFriendlyByteBuf buf) { return new ToggleManualAuraC2S(); }
        @Override public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull ToggleManualAuraC2S pkt) { /* no payload */ }
    };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ToggleManualAuraC2S pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            var data = sp.getData(ModAttachments.CULTIVATION.get());
            // Two packets in a row return the flag to where it started; the client cannot ask for
            // a specific state.
            boolean on = !data.isManualAuraEnabled();
            data.setManualAuraEnabled(on);
            // The aura tick skips disabled players, so their buffs are removed here.
            if (!on) ManualAuraSystem.removeAuraBuffs(sp);
            String manual = data.getActiveManual();
            // The hint appears only when the aura turns on with a null or empty active manual;
            // turning it off never shows it.
            boolean noManual = on && (manual == null || manual.isEmpty());
            // The true argument shows the message on the action bar instead of in chat.
            sp.displayClientMessage(Component.literal("Manual aura: " + (on ? "ON" : "OFF") + (noManual ? " (select a cultivation manual first)" : "")), true);
            // Force-synced after the flag and the buffs have changed, so the client receives the
            // new state.
            CultivationSyncHelper.forceSync(sp, "ToggleManualAuraC2S");
        });
    }
}
