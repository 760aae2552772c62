/*
 * Keeps an ordered list of handlers and runs a skill with the first handler whose matches returns
 * true.
 */
package com.syrobex.inheritance.skills.runtime.handler;

import com.syrobex.inheritance.skills.SkillType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public final class SkillUseHandlers {
    private SkillUseHandlers() {}

    private static final List<SkillUseHandler> HANDLERS = new ArrayList<>();

    static {
        register(new ManualRealmSkillHandler());
        register(new SamsaraSkillHandler());
        register(new ManualGenericSkillHandler());
        register(new BloodlineSkillHandler());
    }

    public static void register(SkillUseHandler h) { HANDLERS.add(h); }

    public static boolean dispatch(SkillType st, ServerPlayer sp) {
        for (SkillUseHandler h : HANDLERS) {
            // A throw from matches or apply is swallowed, and the search moves on to the next
            // handler. false means no handler completed.
            try { if (h.matches(st)) { h.apply(st, sp); return true; } } catch (Throwable t) { /* swallow */ }
        }
        return false;
    }
}
