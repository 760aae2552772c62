/*
 * Computes 64-bit fingerprints of a server player's state for four GUI domains: cultivation, extra
 * skills, providence and sects. Each snapshot starts from zero, folds field values in through the
 * mix overloads and runs the total through finish. Because mix only XORs a term into the running
 * value, the result does not depend on the order in which fields are folded. Any exception turns a
 * snapshot into 0, so 0 can mean either a failure or a real hash.
 */
package com.syrobex.inheritance.network;

import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.providence.data.ProvidenceData;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.sect.SectService;

import java.nio.charset.StandardCharsets;

import net.minecraft.server.level.ServerPlayer;

/** Cheap deterministic checksums for GUI sync domains. */
public final class GuiSyncChecksums {
    private GuiSyncChecksums() {}

    /**
     * FNV-1a over the bytes: each unsigned byte is XORed in and then multiplied by the prime, with
     * long overflow wrapping silently.
     */
    private static long fnv64(byte[] bytes) {
        long hash = 0xcbf29ce484222325L; // offset basis
        long prime = 0x100000001b3L;
        for (byte b : bytes) { hash ^= (b & 0xFF); hash *= prime; }
        return hash;
    }
    /**
     * A null string folds in a fixed constant instead of hashing bytes. Since this is a bare XOR,
     * folding the same string twice cancels out, so mix(mix(0, "a"), "a") is 0.
     */
    private static long mix(long h, String s) { if (s == null) return h ^ 0x9E3779B97F4A7C15L; return h ^ fnv64(s.getBytes(StandardCharsets.UTF_8)); }
    /**
     * Multiplying by an odd constant spreads small values across all 64 bits before the XOR, and a
     * value of 0 adds nothing.
     */
    private static long mix(long h, long v) { return h ^ (v * 0x9E3779B97F4A7C15L); }
    /**
     * The int is widened to long before the multiply. Booleans are passed as 1 or 0, so false
     * leaves the hash unchanged.
     */
    private static long mix(long h, int v) { return h ^ (v * 0xBF58476D1CE4E5B9L); }
    /**
     * Each xor-shift and multiply round spreads every input bit over the whole output, so nearby
     * pre-hashes give very different results.
     */
    private static long finish(long h) { // MurmurHash3 fmix64 finalizer
        h ^= (h >>> 33); h *= 0xff51afd7ed558ccdL; h ^= (h >>> 33); h *= 0xc4ceb9fe1a85ec53L; h ^= (h >>> 33); return h; }

    public static long cultivationSnapshot(ServerPlayer sp) {
        try {
            var data = sp.getData(ModAttachments.CULTIVATION.get());
            long h = 0L;
            h = mix(h, data.getQi());
            h = mix(h, data.getRealm());
            h = mix(h, data.isMeditating() ? 1 : 0);
            h = mix(h, data.getBloodline());
            h = mix(h, data.getActiveManual());
            h = mix(h, data.getLineage());
            // Floats are hashed by their raw bit pattern, so 0.0f and -0.0f produce different
            // hashes.
            h = mix(h, (long) Float.floatToIntBits(data.getPowerLimitPercent()));
            h = mix(h, data.getAdvancedQi());
            h = mix(h, data.getDivinePower());
            h = mix(h, data.hasAttunedLaw() ? 1 : 0);
            // Include DaoLawData state (active law, comprehension, manual resonance)
            try {
                // This separate try means a failure reading Dao law data keeps the cultivation
                // fields already mixed, instead of zeroing the whole snapshot.
                var dao = sp.getData(ModAttachments.DAO_LAW.get());
                if (dao != null) {
                    h = mix(h, dao.getActiveLaw());
                    var comp = dao.getLawComprehension();
                    if (!comp.isEmpty()) {
                        // Each comprehension entry contributes its key and the bit pattern of its
                        // value, visited in sorted key order.
                        var keys = new java.util.ArrayList<>(comp.keySet());
                        java.util.Collections.sort(keys);
                        for (String k : keys) {
                            h = mix(h, k);
                            float v = comp.getOrDefault(k, 0f);
                            h = mix(h, (long) Float.floatToIntBits(v));
                        }
                    }
                    var manual = dao.getManualResonance();
                    if (!manual.isEmpty()) {
                        var mk = new java.util.ArrayList<>(manual.keySet());
                        java.util.Collections.sort(mk);
                        for (String k : mk) {
                            h = mix(h, k);
                            float v = manual.getOrDefault(k, 0f);
                            h = mix(h, (long) Float.floatToIntBits(v));
                        }
                    }
                    // include last comprehension gain game time
                    h = mix(h, dao.getLastComprehensionGameTime());
                }
            } catch (Throwable ignored) { }
            return finish(h);
        } catch (Throwable t) { return 0L; }
    }

    /**
     * Every extra skill name is XORed in, so the list order does not matter and a name listed
     * twice cancels itself out.
     */
    public static long skillsSnapshot(ServerPlayer sp) {
        try {
            CultivationData data = sp.getData(ModAttachments.CULTIVATION.get());
            long h = 0L; for (String s : data.getExtraSkills()) h = mix(h, s); return finish(h);
        } catch (Throwable t) { return 0L; }
    }

    public static long providenceSnapshot(ServerPlayer sp) {
        try {
            ProvidenceData data = sp.getData(ModAttachments.PROVIDENCE.get());
            // A missing providence attachment gives 0, the same value a thrown exception gives.
            if (data == null) return 0L; long h = 0L; h = mix(h, data.getScore()); h = mix(h, data.getLastUpdatedGameTime()); return finish(h);
        } catch (Throwable t) { return 0L; }
    }

    public static long sectSnapshot(ServerPlayer sp) {
        try {
            // The player's own sect adds its name, its path name (or the null marker), its admin
            // lock flag and its member count. A player with no sect adds nothing here.
            String my = SectService.getSectName(sp); long h = 0L; if (my != null) { h = mix(h, my); var sect = SectService.getSect(my); if (sect != null) { h = mix(h, sect.path == null ? null : sect.path.name()); h = mix(h, sect.pathLockedByAdmin ? 1 : 0); h = mix(h, sect.members.size()); } }
            // Every known sect then adds its name and member count, so membership changes in other
            // sects also change this value.
            for (var s : SectService.allSects()) { h = mix(h, s.name); h = mix(h, s.members.size()); }
            return finish(h);
        } catch (Throwable t) { return 0L; }
    }
}
