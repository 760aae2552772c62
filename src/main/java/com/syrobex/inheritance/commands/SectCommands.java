/*
 * Builds the /sect Brigadier command tree and carries out each subcommand as a static handler.
 * Each handler reads the caller's CultivationData attachment or the server-wide saved data for
 * sect runtime, claims, placed centers, teleport config and audit. Handlers return 1 on success
 * and 0 on failure. Any source that yields no player ends with 0 and no message. Joining or
 * leaving updates the player attachment and drops the player from the old sect's runtime member
 * set, and join, accept and leave each append a MEMBERSHIP audit entry. Teleport cooldowns live
 * only in a static in-memory map keyed by player UUID.
 */
package com.syrobex.inheritance.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.sects.SectDefinition;
import com.syrobex.inheritance.sects.SectRank;
import com.syrobex.inheritance.sects.Sects;
import com.syrobex.inheritance.sects.audit.SectAuditSavedData;
import com.syrobex.inheritance.sects.runtime.SectClaimsSavedData;
import com.syrobex.inheritance.sects.runtime.SectPlacedSavedData;
import com.syrobex.inheritance.sects.runtime.SectRuntimeSavedData;
import com.syrobex.inheritance.sects.runtime.SectService;
import com.syrobex.inheritance.sects.runtime.TeleportConfigSavedData;
import com.syrobex.inheritance.util.PermissionUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Holds only static handlers, and the private constructor below stops instances from being made.
 */
public final class SectCommands {
    private SectCommands(){ }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every player may use the root; the subcommands that set membership, reputation or claims
        // directly carry the admin requirement themselves.
        var root = Commands.literal("sect")
                .then(Commands.literal("list").executes(SectCommands::list))
                .then(Commands.literal("info").executes(SectCommands::info))
                .then(Commands.literal("invites").executes(SectCommands::listInvites))
                .then(Commands.literal("accept").then(Commands.argument("id", StringArgumentType.string()).executes(SectCommands::acceptInvite)))
                .then(Commands.literal("join").requires(PermissionUtil::hasBaseModAdmin).then(Commands.argument("id", StringArgumentType.string()).executes(SectCommands::join)))
                .then(Commands.literal("leave").executes(SectCommands::leave))
            .then(Commands.literal("rep").requires(PermissionUtil::hasBaseModAdmin).then(Commands.argument("id", StringArgumentType.string()).then(Commands.argument("delta", IntegerArgumentType.integer()).executes(SectCommands::adjustRep))))
            .then(Commands.literal("repgrant").requires(PermissionUtil::hasBaseModAdmin).then(Commands.argument("id", StringArgumentType.string()).then(Commands.argument("delta", IntegerArgumentType.integer()).executes(SectCommands::grantRep))))
            .then(Commands.literal("claimHere").requires(PermissionUtil::hasBaseModAdmin).then(Commands.argument("id", StringArgumentType.string()).executes(SectCommands::claimHere)))
            .then(Commands.literal("claims").requires(PermissionUtil::hasBaseModAdmin).executes(SectCommands::listClaims))
            .then(Commands.literal("tp").executes(SectCommands::tpSelf));
        // Each handler below returns its int as the Brigadier command result, so 0 marks a failed
        // run to callers such as command blocks.
        dispatcher.register(root);
    }

    /**
     * Prints a count header and then one line per loaded sect, in the iteration order of the map
     * that Sects.all() returns.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        var src = ctx.getSource();
        src.sendSuccess(() -> Component.literal("Loaded sects (" + Sects.all().size() + ")"), false);
        for (var e : Sects.all().entrySet()) {
            var def = e.getValue();
            src.sendSuccess(() -> Component.literal(" - " + def.id() + " display=" + def.display() + " elements=" + def.elements()), false);
        }
        return 1;
    }

    private static int info(CommandContext<CommandSourceStack> ctx) {
        var src = ctx.getSource();
        // Both a thrown exception and a null player end the command with 0 and send nothing, so
        // console or command-block callers get no output.
        ServerPlayer sp; try { sp = src.getPlayer(); } catch (Exception ex) { return 0; } if (sp == null) return 0;
        CultivationData data = sp.getData(ModAttachments.CULTIVATION.get());
        String sectId = data.getSectId();
        String rank = data.getSectRank();
        // The rank suffix is added only when a rank is stored, so a member with a null rank shows
        // just the sect id.
        src.sendSuccess(() -> Component.literal("Sect Membership: " + (sectId==null?"<none>":sectId) + (rank!=null? " (" + rank + ")" : "")), false);
        // list reputation entries
        if (Sects.all().isEmpty()) {
            // This early return also skips the leader and member listing below, even when the
            // player has a stored sect id.
            src.sendSuccess(() -> Component.literal("No sects loaded."), false);
            return 1;
        } else {
            for (var e : Sects.all().entrySet()) {
                // Reputation is looked up only under the ids of loaded sects, and zero values are
                // left out, so a player with no reputation sees no rep lines.
                int rep = data.getSectReputation(e.getKey().toString());
                if (rep != 0) src.sendSuccess(() -> Component.literal(" rep " + e.getKey() + " = " + rep), false);
            }
        }
        if (sectId != null) {
            // show leader/members names
            ResourceLocation id = ResourceLocation.tryParse(sectId);
            if (id != null) {
                var runtime = SectRuntimeSavedData.get(src.getServer());
                var rs = runtime.runtime(id,false);
                if (rs != null) {
                    if (rs.leader != null) {
                        ServerPlayer lp = src.getServer().getPlayerList().getPlayer(rs.leader);
                        // getPlayer finds only online players, so an offline leader is shown by
                        // UUID string. The member loop below uses the same fallback.
                        String name = lp != null ? lp.getScoreboardName() : rs.leader.toString();
                        src.sendSuccess(() -> Component.literal(" Leader: " + name), false);
                    }
                    if (!rs.members.isEmpty()) {
                        src.sendSuccess(() -> Component.literal(" Members:"), false);
                        for (var m : rs.members) {
                            ServerPlayer mp = src.getServer().getPlayerList().getPlayer(m);
                            String name = mp != null ? mp.getScoreboardName() : m.toString();
                            src.sendSuccess(() -> Component.literal("  - " + name), false);
                        }
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Admin-only direct join that needs no invite. It writes the attachment at DISCIPLE rank and
     * does not go through SectService.
     */
    private static int join(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sp; try { sp = ctx.getSource().getPlayer(); } catch (Exception ex) { return 0; } if (sp == null) return 0;
        String idRaw = StringArgumentType.getString(ctx, "id");
        // Bare ids get the inheritance namespace: "azure" becomes "inheritance:azure", while
        // "other:azure" is kept as it is.
        String full = idRaw.contains(":") ? idRaw : "inheritance:" + idRaw;
        // parse throws on characters a ResourceLocation forbids, such as upper case or spaces, and
        // that case is reported as an invalid id.
        ResourceLocation id; try { id = ResourceLocation.parse(full); } catch (Exception ex) { ctx.getSource().sendFailure(Component.literal("Invalid id.")); return 0; }
        SectDefinition def = Sects.get(id);
        if (def == null) { ctx.getSource().sendFailure(Component.literal("Unknown sect.")); return 0; }
        CultivationData data = sp.getData(ModAttachments.CULTIVATION.get());
        String old = data.getSectId();
        // The old runtime entry is dropped only when switching to a different sect. Rejoining the
        // same sect keeps the runtime entry but still resets the rank to DISCIPLE on the next
        // line.
        if (old != null && !old.equals(id.toString())) leaveRuntime(ctx, sp, old);
        data.setSectMembership(id.toString(), SectRank.DISCIPLE);
    ctx.getSource().sendSuccess(() -> Component.literal("Joined sect " + id), false);
    SectAuditSavedData audit = SectAuditSavedData.get(ctx.getSource().getServer());
    audit.log(sp.level().getGameTime(), SectAuditSavedData.EventType.MEMBERSHIP, "join sect="+id, null, sp.getGameProfile().getName(), sp.getUUID());
        return 1;
    }

    private static int listInvites(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sp; try { sp = ctx.getSource().getPlayer(); } catch (Exception ex) { return 0; } if (sp == null) return 0;
        SectService svc = SectService.get(ctx.getSource().getServer());
        var invites = svc.listInvites(sp);
        if (invites.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal("No invites."), false);
        } else {
            ctx.getSource().sendSuccess(() -> Component.literal("Invites:"), false);
            for (var id : invites) {
                String out = id.toString();
                ctx.getSource().sendSuccess(() -> Component.literal(" - " + out), false);
            }
        }
        return 1;
    }

    /**
     * Invite acceptance and the membership change are left to SectService.acceptInvite. A false
     * result covers every refusal it makes, and no audit entry is written in that case.
     */
    private static int acceptInvite(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sp; try { sp = ctx.getSource().getPlayer(); } catch (Exception ex) { return 0; } if (sp == null) return 0;
        String idRaw = StringArgumentType.getString(ctx, "id");
        String full = idRaw.contains(":") ? idRaw : "inheritance:" + idRaw;
        ResourceLocation id; try { id = ResourceLocation.parse(full); } catch (Exception ex) { ctx.getSource().sendFailure(Component.literal("Invalid id.")); return 0; }
        SectService svc = SectService.get(ctx.getSource().getServer());
        if (!svc.acceptInvite(sp, id)) {
            ctx.getSource().sendFailure(Component.literal("No invite from that sect or already in a sect."));
            return 0;
        }
    ctx.getSource().sendSuccess(() -> Component.literal("Joined sect " + id), false);
    SectAuditSavedData audit = SectAuditSavedData.get(ctx.getSource().getServer());
    audit.log(sp.level().getGameTime(), SectAuditSavedData.EventType.MEMBERSHIP, "accept sect="+id, null, sp.getGameProfile().getName(), sp.getUUID());
        return 1;
    }

    private static int leave(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sp; try { sp = ctx.getSource().getPlayer(); } catch (Exception ex) { return 0; } if (sp == null) return 0;
        CultivationData data = sp.getData(ModAttachments.CULTIVATION.get());
        if (data.getSectId() == null) { ctx.getSource().sendFailure(Component.literal("Not in a sect.")); return 0; }
    // The old id must be captured before the attachment is cleared on the next line, because
    // leaveRuntime and the audit text both need it.
    String old = data.getSectId();
    // The cast picks the setSectMembership overload that takes a String rank, since a bare null
    // would be ambiguous with the SectRank overload used in join.
    data.setSectMembership(null, (String) null);
    leaveRuntime(ctx, sp, old);
    ctx.getSource().sendSuccess(() -> Component.literal("Left sect."), false);
    SectAuditSavedData audit = SectAuditSavedData.get(ctx.getSource().getServer());
    audit.log(sp.level().getGameTime(), SectAuditSavedData.EventType.MEMBERSHIP, "leave sect="+old, null, sp.getGameProfile().getName(), sp.getUUID());
        return 1;
    }

    /** Drops the player from the runtime members of sect {@code old}, and from its lead. */
    private static void leaveRuntime(CommandContext<CommandSourceStack> ctx, ServerPlayer sp, String old) {
        var rt = SectRuntimeSavedData.get(ctx.getSource().getServer()); var oid = ResourceLocation.tryParse(old); var rs = oid == null ? null : rt.runtime(oid, false);
        // The leader is cleared only when the player was really in the member set. setDirty runs
        // only on that change, so the saved data is marked for writing only when something moved.
        if (rs != null && rs.members.remove(sp.getUUID())) { if (sp.getUUID().equals(rs.leader)) rs.leader = null; rt.setDirty(); }
    }

    /**
     * Admin tool that writes reputation straight into the player's attachment, without SectService
     * and without an audit entry. Negative deltas lower the total.
     */
    private static int adjustRep(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sp; try { sp = ctx.getSource().getPlayer(); } catch (Exception ex) { return 0; } if (sp == null) return 0;
        String idRaw = StringArgumentType.getString(ctx, "id");
        String full = idRaw.contains(":") ? idRaw : "inheritance:" + idRaw;
        ResourceLocation id; try { id = ResourceLocation.parse(full); } catch (Exception ex) { ctx.getSource().sendFailure(Component.literal("Invalid id.")); return 0; }
        int delta = IntegerArgumentType.getInteger(ctx, "delta");
        SectDefinition def = Sects.get(id);
        if (def == null) { ctx.getSource().sendFailure(Component.literal("Unknown sect.")); return 0; }
        CultivationData data = sp.getData(ModAttachments.CULTIVATION.get());
        data.addSectReputation(id.toString(), delta);
        // The total is read back after the add, so the message shows the stored value and not an
        // assumed sum.
        int rep = data.getSectReputation(id.toString());
    // Sign formatting: delta 5 shows "(+5)", delta -3 shows "(-3)", and delta 0 shows "(+0)".
    ctx.getSource().sendSuccess(() -> Component.literal("Reputation for " + id + " now " + rep + " (" + (delta>=0?"+":"") + delta + ")"), false);
        return 1;
    }

    /**
     * Unlike adjustRep, there is no Sects.get check here. The id goes straight to
     * SectService.addReputation, whose returned total is printed.
     */
    private static int grantRep(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sp; try { sp = ctx.getSource().getPlayer(); } catch (Exception ex) { return 0; } if (sp == null) return 0;
        String idRaw = StringArgumentType.getString(ctx, "id");
        String full = idRaw.contains(":") ? idRaw : "inheritance:" + idRaw;
        ResourceLocation id; try { id = ResourceLocation.parse(full); } catch (Exception ex) { ctx.getSource().sendFailure(Component.literal("Invalid id.")); return 0; }
        int delta = IntegerArgumentType.getInteger(ctx, "delta");
        SectService svc = SectService.get(ctx.getSource().getServer());
        int rep = svc.addReputation(sp, id, delta);
    ctx.getSource().sendSuccess(() -> Component.literal("Granted rep " + (delta>=0?"+":"") + delta + " to " + id + "; total=" + rep), false);
        return 1;
    }

    private static int claimHere(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sp; try { sp = ctx.getSource().getPlayer(); } catch (Exception ex) { return 0; } if (sp == null) return 0;
        String idRaw = StringArgumentType.getString(ctx, "id");
        String full = idRaw.contains(":") ? idRaw : "inheritance:" + idRaw;
        ResourceLocation id; try { id = ResourceLocation.parse(full); } catch (Exception ex) { ctx.getSource().sendFailure(Component.literal("Invalid id.")); return 0; }
        SectDefinition def = Sects.get(id);
        if (def == null) { ctx.getSource().sendFailure(Component.literal("Unknown sect.")); return 0; }
        var level = sp.serverLevel();
        var data = SectClaimsSavedData.get(level.getServer());
        // The chunk comes from the player's block position, shifted right by four bits: block
        // x=37, z=-5 gives chunk (2,-1). ChunkPos carries no dimension.
        ChunkPos cpos = new ChunkPos(sp.blockPosition());
        boolean ok = data.claim(id, cpos);
        if (!ok) { ctx.getSource().sendFailure(Component.literal("Claim failed (element already claimed by another sect)." )); return 0; }
    // Passing true also echoes the success to other operators and the server log, unlike the other
    // messages in this class.
    ctx.getSource().sendSuccess(() -> Component.literal("Claimed chunk (" + cpos.x + "," + cpos.z + ") for sect " + id), true);
        return 1;
    }

    private static int listClaims(CommandContext<CommandSourceStack> ctx) {
        var server = ctx.getSource().getServer();
        var data = SectClaimsSavedData.get(server);
        if (data.allClaims().isEmpty()) { ctx.getSource().sendSuccess(() -> Component.literal("No sect claims."), false); return 1; }
        ctx.getSource().sendSuccess(() -> Component.literal("Sect Claims:"), false);
    // One line per entry in the allClaims map, in that map's iteration order.
    data.allClaims().forEach((id,pos) -> ctx.getSource().sendSuccess(() -> Component.literal(" - " + id + " @ (" + pos.x + "," + pos.z + ")"), false));
        return 1;
    }

    // Teleport to sect center (if placed), gated by a configurable minimum rank (INNER by default)
    private static final Map<UUID, Long> TP_LOCKS = new HashMap<>();
    /**
     * TP_LOCKS, just above, maps a player UUID to the game time of that player's last successful
     * teleport. It lives only in memory, so cooldowns restart when the server restarts.
     */
    private static int tpSelf(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sp; try { sp = ctx.getSource().getPlayer(); } catch (Exception ex) { return 0; } if (sp == null) return 0;
        CultivationData data = sp.getData(ModAttachments.CULTIVATION.get());
        String sid = data.getSectId(); if (sid == null) { ctx.getSource().sendFailure(Component.literal("Not in a sect.")); return 0; }
        var cfg = TeleportConfigSavedData.get(ctx.getSource().getServer());
        SectRank rank = data.getSectRankEnum();
        SectRank minRank = SectRank.INNER;
        // A config value that is null or does not name a SectRank constant falls back to INNER
        // without any message.
        try { minRank = SectRank.valueOf(cfg.getPlayerMinRank()); } catch (Exception ex) {}
        // Ranks are compared by enum declaration order, so a rank declared after minRank passes. A
        // player with no rank enum is always refused.
        if (rank == null || rank.ordinal() < minRank.ordinal()) {
            ctx.getSource().sendFailure(Component.literal("Teleport requires rank " + minRank + " or higher."));
            return 0;
        }
        long now = sp.level().getGameTime(); Long last = TP_LOCKS.get(sp.getUUID()); long lockTicks = cfg.getPlayerLockTicks();
        // Cooldown example: lockTicks 600, last 1000, now 1300 gives 300 < 600, so the remaining
        // time is 1000+600-1300 = 300 ticks, shown as 15s. Integer division at 20 ticks per second
        // shows 19 ticks as 0s.
        if (last != null && now - last < lockTicks) { long remain = (TP_LOCKS.get(sp.getUUID()) + lockTicks - now); ctx.getSource().sendFailure(Component.literal("Teleport not ready: " + (remain/20) + "s remaining.")); return 0; }
        ResourceLocation id = ResourceLocation.tryParse(sid); if (id == null) { ctx.getSource().sendFailure(Component.literal("Invalid sect id stored.")); return 0; }
        SectPlacedSavedData placed = SectPlacedSavedData.get(ctx.getSource().getServer());
        SectPlacedSavedData.BlockPosRecord rec = placed.center(id);
        if (rec == null) { ctx.getSource().sendFailure(Component.literal("Sect center not placed yet.")); return 0; }
        // The record supplies only x, y and z, so the pad and the teleport below both use the
        // player's current level.
        BlockPos base = new BlockPos(rec.x(), rec.y(), rec.z());
        var level = sp.serverLevel();
        Block padBlock = Blocks.STONE;
        // Builds a 5 by 5 pad (25 positions) at the center's height. Any position that is empty or
        // whose state cannot occlude is replaced with stone, so solid blocks already there are
        // kept.
        for (int dx=-2; dx<=2; dx++) for (int dz=-2; dz<=2; dz++) {
            BlockPos p = base.offset(dx,0,dz);
            if (level.isEmptyBlock(p) || !level.getBlockState(p).canOcclude()) {
                // Flag 3 is the usual block-update plus client-sync combination, so neighbours
                // react and players see the new stone.
                level.setBlock(p, padBlock.defaultBlockState(), 3);
            }
        }
        BlockPos dest = base.above(2);
        // Lands two blocks above the pad, and the +0.5 offsets put the player in the middle of the
        // block column. Yaw and pitch are kept.
        sp.teleportTo(level, dest.getX()+0.5, dest.getY(), dest.getZ()+0.5, sp.getYRot(), sp.getXRot());
        // The cooldown starts only here, after a successful teleport, so every refusal above
        // leaves the previous lock time unchanged.
        TP_LOCKS.put(sp.getUUID(), now);
        ctx.getSource().sendSuccess(() -> Component.literal("Teleported to sect center."), false);
        return 1;
    }
}
