package com.syrobex.inheritance.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/** Server-side record of what each connected client declared in its capability handshake. */
public final class ClientCapabilityRegistry {
    private ClientCapabilityRegistry() {}

    public record Caps(int schema, boolean skillSplit, boolean multiSeq) {}

    private static final Map<UUID, Caps> CAPS = new ConcurrentHashMap<>();

    public static void record(ServerPlayer sp, Caps caps) { CAPS.put(sp.getUUID(), caps); }
    /** Null until the client has sent its capabilities (and again after logout). */
    public static Caps get(ServerPlayer sp) { return CAPS.get(sp.getUUID()); }
    public static void remove(ServerPlayer sp) { CAPS.remove(sp.getUUID()); }
}
