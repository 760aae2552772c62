/*
 * Keeps one counter per player UUID in a concurrent map; next returns 1, 2, 3 and so on. reset
 * sets an existing counter back to 0, so the following next returns 1 again, but it keeps the map
 * entry and ignores players with no counter.
 */
package com.syrobex.inheritance.network;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.level.ServerPlayer;

/** Per-player increasing sequence counters for GUI sync. */
public final class GuiSyncSequences {
    private GuiSyncSequences() {}
    private static final ConcurrentHashMap<UUID, AtomicLong> SEQS = new ConcurrentHashMap<>();
    public static long next(ServerPlayer sp) { return SEQS.computeIfAbsent(sp.getUUID(), id -> new AtomicLong(0L)).incrementAndGet(); }
    public static void reset(ServerPlayer sp) { AtomicLong a = SEQS.get(sp.getUUID()); if (a != null) a.set(0L); }
}
