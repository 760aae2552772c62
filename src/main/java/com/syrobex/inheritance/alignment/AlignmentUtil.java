package com.syrobex.inheritance.alignment;

import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.manuals.ManualType;
import com.syrobex.inheritance.manuals.Manuals;
import com.syrobex.inheritance.manuals.elemental.ElementalType;
import com.syrobex.inheritance.sect.SectService;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * A cultivator's alignment follows the dominant element of his active manual: demon/blood arts are
 * DEMONIC, dark/poison arts UNORTHODOX, any other manual ORTHODOX, no manual NEUTRAL.
 */
public final class AlignmentUtil {
    private AlignmentUtil() {}

    public static final String STYLE_KEY = "inheritance_name_style";

    public static SectService.Path categoryFor(CultivationData data) {
        if (data == null || data.getActiveManual() == null) return SectService.Path.NEUTRAL;
        ManualType mt = Manuals.get(ResourceLocation.tryParse(data.getActiveManual()));
        if (mt == null) return SectService.Path.NEUTRAL;
        ElementalType top = null; float best = -Float.MAX_VALUE;
        for (var e : mt.elements().entrySet()) if (e.getValue() != null && e.getValue() > best) { best = e.getValue(); top = e.getKey(); }
        if (top == null) return SectService.Path.ORTHODOX;
        return switch (top) {
            case DEMON, BLOOD -> SectService.Path.DEMONIC;
            case DARK, POISON -> SectService.Path.UNORTHODOX;
            default -> SectService.Path.ORTHODOX;
        };
    }

    /**
     * Stores the player's name style (sect tag, alignment, colour) in his persistent data; a null sect
     * clears the tag. A sect leader's alignment also moves his sect's path unless an admin locked it.
     */
    public static void syncNameStyle(ServerPlayer sp, String sect, SectService.Path category) {
        if (sp == null) return;
        SectService.Path cat = category == null ? SectService.Path.NEUTRAL : category;
        CompoundTag style = new CompoundTag();
        if (sect != null) style.putString("sect", sect);
        style.putString("alignment", cat.name());
        style.putInt("color", colorFor(cat));
        String name = sp.getGameProfile().getName();
        style.putString("display", sect == null ? name : "[" + sect + "] " + name);
        sp.getPersistentData().put(STYLE_KEY, style);
        if (sect != null) {
            SectService.Sect s = SectService.getSect(sect);
            if (s != null && Objects.equals(s.leader, sp.getUUID()) && s.path != cat) SectService.updateLeaderAlignment(sect, cat);
        }
        try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][Alignment] " + name + " style " + style); } catch (Throwable ignored) {}
    }

    private static int colorFor(SectService.Path p) {
        return switch (p) {
            case ORTHODOX -> 0xFFD966;
            case DEMONIC -> 0xD03030;
            case UNORTHODOX -> 0x9A5CD0;
            case NEUTRAL -> 0xCCCCCC;
        };
    }
}
