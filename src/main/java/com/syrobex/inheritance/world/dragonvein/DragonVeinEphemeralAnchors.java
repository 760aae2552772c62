package com.syrobex.inheritance.world.dragonvein;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.syrobex.inheritance.element.Element;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Leylines that exist only while someone is near: clusters within ACTIVE_RANGE of a player are
 * linked, per element, into chains of neighbours no more than LINK_DISTANCE apart. Recomputed on
 * every call, nothing is stored.
 */
public final class DragonVeinEphemeralAnchors {
    public static final DragonVeinEphemeralAnchors INSTANCE = new DragonVeinEphemeralAnchors();

    public static final double ACTIVE_RANGE = 128.0;
    public static final double LINK_DISTANCE = 64.0;

    private DragonVeinEphemeralAnchors() {}

    /** Each chain holds at least two cluster positions, in walking order. */
    public List<List<BlockPos>> activeLeylines(ServerLevel level) {
        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) return List.of();
        Map<Element, List<BlockPos>> byElement = new EnumMap<>(Element.class);
        for (DragonVeinRegistry.Cluster c : DragonVeinRegistry.get(level).clusters()) {
            for (ServerPlayer p : players) {
                double dx = p.getX() - c.pos().getX(), dz = p.getZ() - c.pos().getZ();
                if (dx * dx + dz * dz <= ACTIVE_RANGE * ACTIVE_RANGE) {
                    byElement.computeIfAbsent(c.element(), k -> new ArrayList<>()).add(c.pos());
                    break;
                }
            }
        }
        List<List<BlockPos>> out = new ArrayList<>();
        double link2 = LINK_DISTANCE * LINK_DISTANCE;
        for (List<BlockPos> open : byElement.values()) {
            // Greedy walk: start at the first open anchor, step to the nearest open one in reach.
            while (!open.isEmpty()) {
                List<BlockPos> chain = new ArrayList<>();
                BlockPos cur = open.remove(0);
                chain.add(cur);
                while (true) {
                    int best = -1; double bestD = Double.MAX_VALUE;
                    for (int i = 0; i < open.size(); i++) {
                        double d = cur.distSqr(open.get(i));
                        if (d <= link2 && d < bestD) { bestD = d; best = i; }
                    }
                    if (best < 0) break;
                    cur = open.remove(best);
                    chain.add(cur);
                }
                if (chain.size() >= 2) out.add(chain);
            }
        }
        return out;
    }
}
