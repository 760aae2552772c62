/*
 * Announces to clients that an entity cast a skill, carrying the entity id, the skill id and a
 * packed flags int. The decoded record goes to ClientSkills.onVisual on the main thread, where
 * tier and ultimate unpack the flags.
 */
package com.syrobex.inheritance.network.packets;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Tells nearby clients that an entity cast a skill. flags: low 4 bits = tier (capped at 15),
 * bit 7 = ultimate.
 */
public record SkillVisualS2C(int entityId, String skillId, int flags) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SkillVisualS2C> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("inheritance", "skill_visual"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SkillVisualS2C> STREAM_CODEC = new StreamCodec<RegistryFriendlyByteBuf, SkillVisualS2C>() {
        // flags travels as a varint, so tier 3 with the ultimate bit (3 | 128 = 131) takes two
        // bytes.
        @Override public SkillVisualS2C decode(@Nonnull RegistryFriendlyByteBuf buf){ return new SkillVisualS2C(buf.readVarInt(), buf.readUtf(), buf.readVarInt()); }
        @Override public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull SkillVisualS2C pkt){ buf.writeVarInt(pkt.entityId()); buf.writeUtf(pkt.skillId()); buf.writeVarInt(pkt.flags()); }
    };
    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type(){ return TYPE; }

    /**
     * Masks the low four bits; for example, flags 131 gives 131 & 15 = 3. Bits 4 to 6 are read by
     * neither accessor.
     */
    public int tier() { return flags & 15; }
    /**
     * Tests bit 7 (value 128) independently of the tier bits, so 131 is ultimate and 3 is not.
     */
    public boolean ultimate() { return (flags & (1 << 7)) != 0; }

    public static void handle(SkillVisualS2C pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> com.syrobex.inheritance.client.ClientSkills.onVisual(pkt));
    }
}
