/*
 * Handles a client request to cast a skill by id and runs the cast on the server. handle parses
 * the id, tries legacy-id normalization and then catalog regeneration for unknown ids, rejects
 * skills that are not ACTIVE, and passes the result to performActivationOnServer. That method
 * checks intimidation suppression, manual and path restrictions, weapon requirements and energy,
 * in that order. It then deducts the cost, applies runtime and environment effects, broadcasts a
 * visual packet, counts uses for advancements and syncs cultivation data. Every check before the
 * deduction returns without spending energy.
 */
package com.syrobex.inheritance.network.packets;

import com.syrobex.inheritance.manuals.Manuals;
import com.syrobex.inheritance.network.CultivationSyncHelper;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.skills.SkillType;
import com.syrobex.inheritance.skills.Skills;
import com.syrobex.inheritance.skills.SkillsBootstrap;
import com.syrobex.inheritance.util.AdvancementIds;
import com.syrobex.inheritance.util.Advancements;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ActivateSkillC2S(String skillId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ActivateSkillC2S> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("inheritance", "activate_skill"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ActivateSkillC2S> STREAM_CODEC = new StreamCodec<RegistryFriendlyByteBuf, ActivateSkillC2S>() {
        // The payload is a single UTF string holding the skill id exactly as the client sent it.
        @Override public ActivateSkillC2S decode(@Nonnull RegistryFriendlyByteBuf buf){ return new ActivateSkillC2S(buf.readUtf()); }
        @Override public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull ActivateSkillC2S pkt){ buf.writeUtf(pkt.skillId()); }
    };
    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type(){ return TYPE; }

    public static void handle(ActivateSkillC2S pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The cast assumes the sender is always a server player, which holds for a
            // client-to-server payload handled on the server.
            final ServerPlayer sp = (ServerPlayer) ctx.player();
            if (sp.isSpectator()) return; // block spectator casting

            // tryParse returns null for malformed ids, such as those containing uppercase letters
            // or spaces, and these are rejected before any lookup.
            ResourceLocation rl = ResourceLocation.tryParse(pkt.skillId());
            if (rl == null) {
                try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][SkillCast] Rejecting activation: invalid id '"+pkt.skillId()+"'"); } catch (Throwable ignored) {}
                return;
            }

            var st = Skills.get(rl);

            // Backward-compat: if skill not found, try normalizing legacy category ids to canonical slot ids
            if (st == null) {
                // For example, "inheritance:foo.attack.bar" normalizes to
                // "inheritance:foo/skill_attack_1", and that id is looked up in turn.
                final String normalized = normalizeLegacyId(rl);
                if (normalized != null) {
                    var maybe = ResourceLocation.tryParse(normalized);
                    if (maybe != null) st = Skills.get(maybe);
                    try { if (st != null && com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][SkillCast] Normalized legacy skill id '"+pkt.skillId()+"' -> '"+normalized+"'"); } catch (Throwable ignored) {}
                }
                // Only as a last resort, ensure catalog is generated and retry.
                if (st == null) {
                    try {
                        // After regenerating the catalog, the retry uses the original id, not the
                        // normalized one.
                        SkillsBootstrap.generateSkills();
                        st = Skills.get(rl);
                    } catch (Throwable ignored) {}
                }
                if (st == null) {
                    try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][SkillCast] Rejecting activation: unknown skill "+rl); } catch (Throwable ignored) {}
                    return;
                }
            }
            // Passive and other non-ACTIVE kinds cannot be cast through this packet.
            // performActivationOnServer does not repeat this check, so any other caller must apply
            // it.
            if (st.kind() != SkillType.ActivationKind.ACTIVE) {
                try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][SkillCast] Rejecting activation: skill not ACTIVE kind "+rl); } catch (Throwable ignored) {}
                return;
            }
            performActivationOnServer(st, sp);
        });
    }

    // Map old per-manual category skill ids -> canonical per-manual slot ids
    private static String normalizeLegacyId(ResourceLocation rl) {
        // Ids that are already canonical return null. Otherwise the first of attack, support and
        // utility found in the path wins, and the manual name is the text before the first dot.
        // For example, the path "x.support.y" maps to "ns:x/skill_support_1". Any exception also
        // returns null.
        try {
            String ns = rl.getNamespace();
            String path = rl.getPath();
            // already canonical
            if (path.contains("/skill_") || path.endsWith("/ultimate")) return null;
            // pattern: <manual>.attack.<name> -> <manual>/skill_attack_1
            if (path.contains(".attack.")) {
                // indexOf('.') is always found here, because the path is known to contain
                // ".attack.".
                String manual = path.substring(0, path.indexOf('.'));
                return ns + ":" + manual + "/skill_attack_1";
            }
            if (path.contains(".support.")) {
                String manual = path.substring(0, path.indexOf('.'));
                return ns + ":" + manual + "/skill_support_1";
            }
            if (path.contains(".utility.")) {
                String manual = path.substring(0, path.indexOf('.'));
                return ns + ":" + manual + "/skill_utility_1";
            }
            return null;
        } catch (Throwable t) { return null; }
    }

    /**
     * Expects a resolved, non-null skill. Each rejection shows an action-bar message or a debug
     * log line and then returns.
     */
    public static void performActivationOnServer(SkillType st, ServerPlayer sp) {
        var data = sp.getData(ModAttachments.CULTIVATION.get());
        if (data == null) { try { sp.displayClientMessage(net.minecraft.network.chat.Component.literal("Cultivation data not ready"), true); } catch (Throwable ignored) {} return; }

        long nowGameTime = sp.serverLevel().getGameTime();
        if (data.getIntimidationSuppressedUntil() > nowGameTime) {
            // Converts the remaining suppression ticks to whole seconds, rounding up at 20 ticks
            // per second. With 21 ticks left, (21 + 19) / 20 gives 2, and the result is never
            // below 1.
            long seconds = Math.max(1, (data.getIntimidationSuppressedUntil() - nowGameTime + 19) / 20);
            try { sp.displayClientMessage(Component.translatable("message.inheritance.intimidation_aura.suppressed", seconds), true); } catch (Throwable ignored) {}
            return;
        }

        // Server-side: manual restriction enforcement
        if (st.category() == SkillType.Category.SKILL_MANUAL) {
            String sid = st.id().toString();
            boolean isDivineSense = "inheritance:divine/divine_sense".equals(sid);
            boolean isDivineMiner = "inheritance:golden_immortal/divine_miner".equals(sid);
            // At realm 10 or higher, only these two skill ids skip every manual check.
            boolean bypassManual = data.getRealm() >= 10 && (isDivineSense || isDivineMiner);
            if (!bypassManual) {
                String activeManualId = data.getActiveManual();
                if (activeManualId == null || activeManualId.isEmpty()) {
                    sp.displayClientMessage(net.minecraft.network.chat.Component.literal("Select a cultivation manual before using manual skills."), true);
                    try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][SkillCast] Rejecting activation: no active manual for "+st.id()); } catch (Throwable ignored) {}
                    return;
                }

                var activeManual = Manuals.get(net.minecraft.resources.ResourceLocation.tryParse(activeManualId));
                var sourceManual = Manuals.get(st.sourceId());

                if (sourceManual == null) {
                    try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][SkillCast] Rejecting activation: skill source manual unknown for "+st.id()+" -> "+st.sourceId()); } catch (Throwable ignored) {}
                    return;
                }

                boolean adminBypass = false;
                // If the permission lookup throws, it counts as no bypass.
                try { adminBypass = com.syrobex.inheritance.util.PermissionUtil.isBypassed(sp); } catch (Throwable ignored) {}

                // An unrecognized active manual blocks the cast unless the player has the admin
                // bypass.
                if (activeManual == null) {
                    // Unknown active manual doesn't grant access unless admin bypass
                    if (!adminBypass) {
                        sp.displayClientMessage(net.minecraft.network.chat.Component.literal("Your active manual is not recognized; cannot cast this skill."), true);
                        try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][SkillCast] Rejecting activation: active manual unknown for "+st.id()); } catch (Throwable ignored) {}
                        return;
                    }
                } else {
                    String activePath = activeManual.path();
                    String requiredPath = sourceManual.path();
                    // Paths are compared without regard to case. If either manual has a null path,
                    // there is no mismatch and the cast is allowed.
                    if (activePath != null && requiredPath != null && !activePath.equalsIgnoreCase(requiredPath)) {
                        if (!adminBypass) {
                            sp.displayClientMessage(net.minecraft.network.chat.Component.literal("This skill belongs to the " + requiredPath + " path. Your active manual is " + activePath + "."), true);
                            try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][SkillCast] Rejecting activation: path mismatch active="+activePath+", required="+requiredPath+", skill="+st.id()); } catch (Throwable ignored) {}
                            return;
                        }
                    }
                }
            }
        }

        // Weapon-specific comprehension and equip gating
        var sid = st.id().toString();
        // Only the three suffixes below are gated by held item and comprehension; any other weapon
        // skill id passes through.
        if (sid.startsWith("inheritance:weapon/")) {
            var stack = sp.getMainHandItem();
            if (sid.endsWith("heavenly_sword_slash")) {
                if (!(stack.getItem() instanceof net.minecraft.world.item.SwordItem)) { sp.displayClientMessage(net.minecraft.network.chat.Component.literal("Requires a sword in main hand"), true); return; }
                if (!com.syrobex.inheritance.cultivation.system.WeaponComprehension.hasUnlockedSword(sp)) { sp.displayClientMessage(net.minecraft.network.chat.Component.literal("Sword comprehension insufficient (need 1000)"), true); return; }
            } else if (sid.endsWith("axe_cleave")) {
                if (!(stack.getItem() instanceof net.minecraft.world.item.AxeItem)) { sp.displayClientMessage(net.minecraft.network.chat.Component.literal("Requires an axe in main hand"), true); return; }
                if (!com.syrobex.inheritance.cultivation.system.WeaponComprehension.hasUnlockedAxe(sp)) { sp.displayClientMessage(net.minecraft.network.chat.Component.literal("Axe comprehension insufficient (need 1000)"), true); return; }
            } else if (sid.endsWith("stick_dual_slash")) {
                if (!stack.is(net.minecraft.world.item.Items.STICK)) { sp.displayClientMessage(net.minecraft.network.chat.Component.literal("Requires a stick in main hand"), true); return; }
                if (!com.syrobex.inheritance.cultivation.system.WeaponComprehension.hasUnlockedStick(sp)) { sp.displayClientMessage(net.minecraft.network.chat.Component.literal("Staff comprehension insufficient (need 1000)"), true); return; }
            }
        }

        // Energy gate and deduction progression:
        // The cost is paid from advancedQi first, then (if high tier & realm>=6) divinePower. Realm >= 10 casts for free.
        int realm = data.getRealm();
        boolean unlimited = realm >= 10;
        // A negative qiCost is clamped to 0, and realm 10 or higher always costs 0.
        long baseCost = unlimited ? 0L : Math.max(0, st.qiCost());
        long remainingCost = baseCost;

        // Divine power can only count toward the cost when the skill is high tier and the realm is
        // at least 6. For example, with cost 100, advanced qi 60 and divine 50 at realm 6 and tier
        // 7, the check passes because 100 is not more than 110.
        boolean highTier = st.tier() >= 7 || st.category() == SkillType.Category.BLOODLINE;
        if (!unlimited && remainingCost > data.getAdvancedQi() + (realm >= 6 && highTier ? data.getDivinePower() : 0L)) {
            try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][SkillCast] Rejecting activation: insufficient energy for "+st.id()+" need="+remainingCost+" adv="+data.getAdvancedQi()+" div="+data.getDivinePower()); } catch (Throwable ignored) {}
            sp.displayClientMessage(net.minecraft.network.chat.Component.literal("Not enough energy"), true);
            return;
        }

        // Deduct from advanced qi first
        if (!unlimited && remainingCost > 0) {
            // Continuing that example, advanced qi drops to 0 and 40 of the cost remains.
            long adv = data.getAdvancedQi();
            long use = Math.min(adv, remainingCost);
            if (use > 0) { data.setAdvancedQi(adv - use); remainingCost -= use; }
        }

        // If higher-tier skill (tier >= 7 or bloodline category) and realm >= 6, consume divinePower next
        if (!unlimited && realm >= 6 && highTier && remainingCost > 0) {
            // The remaining 40 is then taken from divine power, which drops from 50 to 10. Since
            // the gate already passed, remainingCost reaches 0 here.
            long div = data.getDivinePower();
            long use = Math.min(div, remainingCost);
            if (use > 0) { data.setDivinePower(div - use); remainingCost -= use; }
        }

        // Apply runtime effect
        try { com.syrobex.inheritance.skills.runtime.SkillRuntime.apply(st, sp); } catch (Throwable t) { try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][SkillCast] Error applying skill "+st.id()+": "+t); } catch (Throwable ignored) {} t.printStackTrace(); return; }

        // Environmental/aura secondary effects; radius scales with tier
        try {
            // The radius grows by 0.4 per tier above 1. Tier 1 or lower gives 3.0, and tier 6
            // gives 5.0.
            double heuristicRadius = 3.0 + Math.max(0, st.tier() - 1) * 0.4;
            com.syrobex.inheritance.skills.runtime.SkillEnvironmentEffects.apply(sp, st, heuristicRadius);
        } catch (Throwable ignored) {}

        // Send visual to nearby players (simple 64 block radius)
        try {
            // Bit 7 marks an ultimate, and the low four bits hold the tier capped at 15. For
            // example, an ultimate of tier 9 gives 128 | 9 = 137.
            int flags = 0;
            if (st.role() == SkillType.Role.ULTIMATE) flags |= 1 << 7;
            flags |= Math.min(15, st.tier());
            var pkt = new SkillVisualS2C(sp.getId(), st.id().toString(), flags);
            // Squared distance is compared against 4096, so the packet reaches players strictly
            // within 64 blocks in the caster's level, including the caster.
            sp.serverLevel().players().forEach(p -> { if (p.distanceToSqr(sp) < 64*64) PacketDistributor.sendToPlayer(p, pkt); });
        } catch (Throwable t) { try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][SkillCast] Visual packet send failed: "+t); } catch (Throwable ignored) {} }

        // Track usage advancements counters (server authoritative)
        long uses = data.addProgress("skill_use_total", 1);
        if (uses == 1) { Advancements.grant(sp, AdvancementIds.SKILL_FIRST); }
        else if (uses == 100) { Advancements.grant(sp, AdvancementIds.SKILL_100); }

        // Pushes the changed energy and progress to the client, tagged with a label naming this
        // call site.
        CultivationSyncHelper.sync(sp, "ActivateSkillC2S:performActivation");
    }
}
