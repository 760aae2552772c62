package com.syrobex.inheritance.formations;

import com.syrobex.inheritance.network.packets.FormationDomesS2C;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.network.PacketDistributor;

/** Per-level formation cores: each core's active formation id and dome appearance. */
public final class FormationCores extends SavedData {
    private static final String DATA_NAME = "inheritance_formation_cores";
    /** Domes are re-sent every 2 s; the client drops a dome not refreshed within 6 s. */
    private static final long DOME_INTERVAL_TICKS = 40L;
    private static final long CLIENT_TTL_MS = 6000L;

    /** formationId is empty until the core is activated; color 0 means the default dome colour. */
    public record Core(String formationId, int color, boolean rainbow) {}

    private final Map<BlockPos, Core> cores = new LinkedHashMap<>();
    /** Client side: dome centres received and when (ms). */
    private static final Map<BlockPos, Long> CLIENT_SEEN = new ConcurrentHashMap<>();

    public static FormationCores get(ServerLevel level) { return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME); }

    public Core core(BlockPos pos) { return cores.get(pos); }

    public void activate(BlockPos pos, String formationId) {
        Core old = cores.get(pos);
        cores.put(pos.immutable(), new Core(formationId, old == null ? 0 : old.color(), old != null && old.rainbow()));
        setDirty();
    }

    public void setAppearance(BlockPos pos, int color, boolean rainbow) {
        Core old = cores.get(pos);
        cores.put(pos.immutable(), new Core(old == null ? "" : old.formationId(), color & 0xFFFFFF, rainbow));
        setDirty();
    }

    /** The loaded formation a core runs, or null when it has none or its formation is no longer loaded. */
    public static Formations.Formation formationOf(Core core) {
        return core == null || core.formationId().isEmpty() ? null : Formations.get(ResourceLocation.tryParse(core.formationId()));
    }

    /** Active cores whose centre lies within radius of pos; on a client level, the domes it was sent recently. */
    public static int activeNear(Level level, BlockPos pos, double radius) {
        double r2 = radius * radius;
        int n = 0;
        if (level instanceof ServerLevel server) {
            for (var e : get(server).cores.entrySet()) {
                if (formationOf(e.getValue()) != null && dist2(e.getKey(), pos) <= r2) n++;
            }
        } else {
            long now = System.currentTimeMillis();
            CLIENT_SEEN.entrySet().removeIf(e -> now - e.getValue() > CLIENT_TTL_MS);
            for (BlockPos c : CLIENT_SEEN.keySet()) if (dist2(c, pos) <= r2) n++;
        }
        return n;
    }

    private static double dist2(BlockPos a, BlockPos b) { return a.distToCenterSqr(b.getX() + 0.5, b.getY() + 0.5, b.getZ() + 0.5); }

    public static void clientSeen(BlockPos center) { CLIENT_SEEN.put(center.immutable(), System.currentTimeMillis()); }

    /** Sends every active core's dome to the players near it, every DOME_INTERVAL_TICKS. */
    public static void tick(ServerLevel level) {
        if (level.getGameTime() % DOME_INTERVAL_TICKS != 0L || level.players().isEmpty()) return;
        for (var e : get(level).cores.entrySet()) sendDome(level, e.getKey(), e.getValue(), false);
    }

    /** flash marks a fresh activation: a brighter dome with a white flash. */
    public static void sendDome(ServerLevel level, BlockPos pos, Core core, boolean flash) {
        Formations.Formation f = formationOf(core);
        if (f == null) return;
        float intensity = flash ? Math.max(2.0f, f.intensity()) : f.intensity();
        var pkt = new FormationDomesS2C(pos, f.radius(), intensity, core.color(), core.rainbow(), (byte) (flash ? 1 : 0));
        PacketDistributor.sendToPlayersNear(level, null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, f.radius() + 64.0, pkt);
    }

    @Nonnull
    @Override
    public CompoundTag save(@Nonnull CompoundTag tag, @Nonnull HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (var e : cores.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.putLong("pos", e.getKey().asLong());
            c.putString("formation", e.getValue().formationId());
            c.putInt("color", e.getValue().color());
            c.putBoolean("rainbow", e.getValue().rainbow());
            list.add(c);
        }
        tag.put("cores", list);
        return tag;
    }

    public static final SavedData.Factory<FormationCores> FACTORY = new SavedData.Factory<>(
            FormationCores::new,
            (tag, provider) -> {
                FormationCores data = new FormationCores();
                for (Tag t : tag.getList("cores", Tag.TAG_COMPOUND)) {
                    if (t instanceof CompoundTag c) data.cores.put(BlockPos.of(c.getLong("pos")), new Core(c.getString("formation"), c.getInt("color"), c.getBoolean("rainbow")));
                }
                return data;
            },
            null // mod data: no vanilla data fixer applies
    );
}
