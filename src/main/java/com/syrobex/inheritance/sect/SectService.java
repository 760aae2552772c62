/*
 * Manages sects on the server: creating, inviting, leaving, kicking, disbanding and path changes
 * by admins or leader alignment. Operations work on static in-memory maps that mirror
 * SectSavedData; ensureLoaded copies the saved data in when its instance changes, and persist
 * rewrites the saved maps from the cache and marks them dirty after a change. Public methods are
 * synchronized on the class, so changes and the load/persist pair do not interleave. After
 * membership changes, affected players have their name style resynced through AlignmentUtil and
 * online members receive sect data packets, with send failures swallowed.
 */
package com.syrobex.inheritance.sect;

import com.syrobex.inheritance.alignment.AlignmentUtil;
import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.registry.ModAttachments;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class SectService {
    public enum Path {ORTHODOX, NEUTRAL, DEMONIC, UNORTHODOX}

    /**
     * The constructor adds the leader to members, so a new sect starts with one member.
     */
    public static class Sect {
        public final String name;
        public UUID leader;
        public Path path;
        public final Set<UUID> members = new HashSet<>();
        public boolean pathLockedByAdmin = false;

        public Sect(String name, UUID leader) {
            this.name = name;
            this.leader = leader;
            this.members.add(leader);
        }
    }

    // In-memory cache backed by SavedData
    private static final Map<String, Sect> BY_NAME = new HashMap<>();
    /**
     * Player UUID to sect name; create, invite, leave, kick and disband update it together with
     * the sect's members.
     */
    private static final Map<java.util.UUID, String> PLAYER_SECT = new HashMap<>();
    /** The saved data the cache mirrors; another world's (a new server's) is loaded afresh. */
    private static SectSavedData loadedFrom;

    private static SectSavedData saved(ServerLevel level) {
        return SectSavedData.get(level);
    }

    private static void ensureLoaded(ServerLevel level) {
        SectSavedData sd = saved(level);
        // The identity check copies once per saved-data instance: a new server's storage yields a
        // new instance and a reload, while repeat calls on the same world return at once.
        if (sd == loadedFrom) return;
        loadedFrom = sd;
        // copy data into in-memory for convenience
        BY_NAME.clear();
        // Clearing both maps keeps a previous world's sects out of the cache.
        PLAYER_SECT.clear();
        for (SectSavedData.SectDTO dto : sd.byName().values()) {
            Sect s = new Sect(dto.name, dto.leader);
            if (dto.path != null && !dto.path.isEmpty()) {
                // The stored text is upper-cased before matching, so "demonic" becomes DEMONIC; an
                // unknown name leaves the path null instead of failing the load.
                try { s.path = Path.valueOf(dto.path.toUpperCase()); } catch (Exception e) { s.path = null; }
            }
            s.pathLockedByAdmin = dto.pathLocked;
            // The constructor already added the leader; the set keeps no duplicate.
            s.members.addAll(dto.members);
            BY_NAME.put(s.name, s);
        }
        PLAYER_SECT.putAll(sd.playerSect());
    }

    /** Loads the cache for calls that get no player, from the running server's overworld. */
    private static void ensureLoaded() {
        // With no running server the cache is left as it is, so queries see whatever was last
        // loaded.
        net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server != null) ensureLoaded(server.overworld());
    }

    private static void persist(ServerLevel level) {
        SectSavedData sd = saved(level);
        // Rewrites the saved maps from the cache rather than patching them, so after each call the
        // saved copy matches the cache.
        sd.byName().clear();
        sd.playerSect().clear();
        for (Sect s : BY_NAME.values()) {
            SectSavedData.SectDTO dto = new SectSavedData.SectDTO();
            dto.name = s.name;
            dto.leader = s.leader;
            dto.path = s.path != null ? s.path.name() : null;
            dto.pathLocked = s.pathLockedByAdmin;
            dto.members.addAll(s.members);
            sd.byName().put(dto.name, dto);
        }
        sd.playerSect().putAll(PLAYER_SECT);
        // Marks the data dirty so the storage writes it at the next save.
        sd.setDirty();
    }

    // Operations
    public static synchronized boolean create(String name, ServerPlayer leader) {
        ServerLevel level = leader.serverLevel();
        ensureLoaded(level);
        // Fails if the name is taken or the leader is already in a sect, so a player belongs to at
        // most one sect.
        if (BY_NAME.containsKey(name) || PLAYER_SECT.containsKey(leader.getUUID())) return false;
        Sect s = new Sect(name, leader.getUUID());
        BY_NAME.put(name, s);
        PLAYER_SECT.put(leader.getUUID(), name);
        persist(level);
        // Sync formatted name on leader
        CultivationData data = leader.getData(ModAttachments.CULTIVATION.get());
        AlignmentUtil.syncNameStyle(leader, name, AlignmentUtil.categoryFor(data));
        return true;
    }

    public static synchronized boolean disband(String name) {
        // disband gets no player, so the cache is loaded from the running server's overworld.
        ensureLoaded();
        Sect s = BY_NAME.remove(name);
        if (s == null) return false;
        // Clears the mapping for every member, including the leader.
        for (UUID u : s.members) PLAYER_SECT.remove(u);
        // Need a level to persist; use the overworld. If no server, skip persistence gracefully.
        net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        // With no running server the removal stays only in the cache.
        if (server != null) persist(server.overworld());
        // Refresh clients for all sect members (best-effort)
        if (server != null) {
            for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                // Only online members are refreshed here.
                if (s.members.contains(sp.getUUID())) {
                    // clear formatted name
                    CultivationData data = sp.getData(ModAttachments.CULTIVATION.get());
                    // A null sect name clears the shown sect for this player.
                    AlignmentUtil.syncNameStyle(sp, null, AlignmentUtil.categoryFor(data));
                    // sync sect info
                    try { com.syrobex.inheritance.network.packets.SectInfoS2C.sendTo(sp); } catch (Throwable ignored) {}
                    // also push full sect data
                    try {
                        // Each player's packet takes that player's next sequence number; errors
                        // are caught per player so one failure does not stop the others.
                        long seq = com.syrobex.inheritance.network.GuiSyncSequences.next(sp);
                        com.syrobex.inheritance.network.packets.SectDataSyncS2C.sendFull(sp, seq);
                    } catch (Throwable ignored) {}
                }
            }
        }
        return true;
    }

    public static synchronized boolean invite(ServerPlayer leader, ServerPlayer target) {
        ServerLevel level = leader.serverLevel();
        ensureLoaded(level);
        String sect = PLAYER_SECT.get(leader.getUUID());
        // The inviter must be in a sect and the target in none.
        if (sect == null || PLAYER_SECT.containsKey(target.getUUID())) return false;
        Sect s = BY_NAME.get(sect);
        // Only the sect's leader may add members.
        if (s == null || !Objects.equals(s.leader, leader.getUUID())) return false;
        // The target is added at once, with no acceptance step in this method.
        s.members.add(target.getUUID());
        PLAYER_SECT.put(target.getUUID(), sect);
        persist(level);
        // Sync target formatted name
        CultivationData data = target.getData(ModAttachments.CULTIVATION.get());
        AlignmentUtil.syncNameStyle(target, sect, AlignmentUtil.categoryFor(data));
        // Broadcast delta to all sect members
        broadcastMembersDelta(s);
        return true;
    }

    public static synchronized boolean leave(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        ensureLoaded(level);
        // Removing the mapping first means a player with no sect gets false without anything else
        // changing.
        String sect = PLAYER_SECT.remove(player.getUUID());
        if (sect == null) return false;
        Sect s = BY_NAME.get(sect);
        // If the sect is missing from the cache, the mapping has already been removed and false is
        // returned.
        if (s == null) return false;
        s.members.remove(player.getUUID());
        // When the leader leaves, disband removes the sect, clears every member's mapping and
        // refreshes online members; the nested synchronized call works because Java locks are
        // reentrant.
        if (Objects.equals(s.leader, player.getUUID())) {
            // leader leaves -> disband
            disband(sect);
        }
        // Also runs after a disband; the saved data lives in the overworld either way, so this
        // writes the same state again.
        persist(level);
        // Clear formatted name for the leaving player
        CultivationData data = player.getData(ModAttachments.CULTIVATION.get());
        AlignmentUtil.syncNameStyle(player, null, AlignmentUtil.categoryFor(data));
        // Broadcast delta if still exists
        if (BY_NAME.containsKey(sect)) broadcastMembersDelta(s);
        return true;
    }

    /** Remove a target from sect by leader. */
    public static synchronized boolean kick(ServerPlayer leader, ServerPlayer target) {
        ServerLevel level = leader.serverLevel();
        ensureLoaded(level);
        String sect = PLAYER_SECT.get(leader.getUUID());
        if (sect == null) return false;
        Sect s = BY_NAME.get(sect);
        if (s == null || !Objects.equals(s.leader, leader.getUUID())) return false;
        // The leader cannot be kicked, and the target must be a member of this sect.
        if (Objects.equals(target.getUUID(), s.leader) || !s.members.contains(target.getUUID())) return false; // 不能踢自己
        s.members.remove(target.getUUID());
        PLAYER_SECT.remove(target.getUUID());
        persist(level);
        CultivationData data = target.getData(ModAttachments.CULTIVATION.get());
        AlignmentUtil.syncNameStyle(target, null, AlignmentUtil.categoryFor(data));
        // The target is already out of members, so only the remaining online members get the
        // delta.
        broadcastMembersDelta(s);
        return true;
    }

    // ===== Sync helpers =====
    private static void broadcastMembersDelta(Sect s) {
        // Without a running server no packets are sent; the change is already in the cache and
        // saved data.
        net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            if (!s.members.contains(sp.getUUID())) continue;
            try {
                long seq = com.syrobex.inheritance.network.GuiSyncSequences.next(sp);
                com.syrobex.inheritance.network.packets.SectDataSyncS2C.sendMembersDelta(sp, seq);
            } catch (Throwable ignored) {}
        }
    }

    // ===== Queries =====
    public static synchronized String getSectName(ServerPlayer p) { ensureLoaded(p.serverLevel()); return PLAYER_SECT.get(p.getUUID()); }
    /**
     * Returns the live Sect, so callers see later changes, and edits they make are saved by the
     * next persist.
     */
    public static synchronized Sect getSect(String name) { ensureLoaded(); return BY_NAME.get(name); }
    public static synchronized Path getSectPath(String name) {
        ensureLoaded();
        Sect s = BY_NAME.get(name);
        return s != null ? s.path : null;
    }

    // ===== Admin / Updates =====
    public static synchronized void setSectPath(String name, Path p, boolean adminLock) {
        ensureLoaded();
        Sect s = BY_NAME.get(name);
        if (s == null) return;
        s.path = p;
        // Passing adminLock false also unlocks, letting leader alignment changes apply again.
        s.pathLockedByAdmin = adminLock;
        net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server != null) persist(server.overworld());
    }

    /** Called on leader alignment change to auto-shift sect path if permitted. */
    public static synchronized void updateLeaderAlignment(String name, Path leaderPath) {
        ensureLoaded();
        Sect s = BY_NAME.get(name);
        if (s == null) return;
        // An admin lock turns this call into a no-op.
        if (s.pathLockedByAdmin) return; // do not override admin-locked path
        s.path = leaderPath;
        net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server != null) persist(server.overworld());
    }

    public static synchronized int memberCount(String name) {
        ensureLoaded();
        Sect s = BY_NAME.get(name);
        return s == null ? 0 : s.members.size();
    }

    /**
     * Returns a copy, so callers can iterate without holding the lock.
     */
    public static synchronized Set<String> allNames() { ensureLoaded(); return new HashSet<>(BY_NAME.keySet()); }

    /** Return a snapshot of all sects. */
    public static synchronized java.util.Collection<Sect> allSects() { ensureLoaded(); return new java.util.ArrayList<>(BY_NAME.values()); }
}
