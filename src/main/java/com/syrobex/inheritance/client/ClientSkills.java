/*
 * Builds the list of skill ids the local player can cast and tracks which one is selected.
 * updateFromAttachment recomputes the list from the player's cultivation attachment, the manual
 * registry and SkillsBootstrap's id helpers. It keeps the selection on the same id where it can.
 * cycle moves the selection and castSelected sends the selected id to the server. onVisual keeps
 * one line of text about the last skill visual packet. All state is static and lives only on the
 * client.
 */
package com.syrobex.inheritance.client;

import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.manuals.ManualSkillDefinition;
import com.syrobex.inheritance.manuals.ManualType;
import com.syrobex.inheritance.manuals.Manuals;
import com.syrobex.inheritance.network.PacketHandler;
import com.syrobex.inheritance.network.packets.ActivateSkillC2S;
import com.syrobex.inheritance.network.packets.SkillVisualS2C;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.skills.SkillsBootstrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/**
 * The client's castable skill list, rebuilt each client tick from the synced cultivation data
 * (KeyBindingsClient calls updateFromAttachment, cycle and castSelected by reflection).
 */
public final class ClientSkills {
    private ClientSkills() {}

    /**
     * Always replaced by an unmodifiable list and never modified in place; it stays empty until a
     * player exists.
     */
    private static List<String> skills = Collections.emptyList();
    private static int selected = 0;
    private static String lastVisual = "";

    /** Active manual's skills, its realm skill for the current realm, extra skills, then bloodline skill_1..4. */
    public static void updateFromAttachment() {
        Minecraft mc = Minecraft.getInstance();
        // With no player, for example at the title screen, both the list and the selection reset.
        if (mc == null || mc.player == null) { skills = Collections.emptyList(); selected = 0; return; }
        CultivationData data = mc.player.getData(ModAttachments.CULTIVATION.get());
        if (data == null) return;
        // A LinkedHashSet keeps first-seen order and drops duplicates, so a skill that is both a
        // manual skill and an extra skill appears once, at the manual's position.
        Set<String> ids = new LinkedHashSet<>();
        ResourceLocation manualId = data.getActiveManual() == null ? null : ResourceLocation.tryParse(data.getActiveManual());
        ManualType manual = manualId == null ? null : Manuals.get(manualId);
        if (manual != null) {
            for (ManualSkillDefinition def : manual.skills()) ids.add(def.id().toString());
            // The realm is capped at MAX_REALM, so a player beyond it still gets the top realm
            // skill; realm 0 adds none.
            if (data.getRealm() >= 1) ids.add(SkillsBootstrap.realmSkillId(manualId, Math.min(SkillsBootstrap.MAX_REALM, data.getRealm())).toString());
        }
        ids.addAll(data.getExtraSkills());
        String bl = data.getBloodline();
        // A null, empty or "inheritance:none" bloodline counts as none. tryParse returns null for
        // an invalid id, which also skips the four bloodline skills.
        ResourceLocation blId = bl == null || bl.isEmpty() || "inheritance:none".equals(bl) ? null : ResourceLocation.tryParse(bl);
        if (blId != null) for (int slot = 1; slot <= 4; slot++) ids.add(SkillsBootstrap.bloodlineSkillId(blId, slot).toString());
        List<String> next = new ArrayList<>(ids);
        // On the usual tick where nothing changed, this return leaves the selection untouched.
        if (next.equals(skills)) return;
        // Keep the same skill selected when the list changes around it.
        String cur = selectedId();
        skills = Collections.unmodifiableList(next);
        int idx = cur == null ? -1 : next.indexOf(cur);
        // Example: [a,b,c] with c selected (2) becomes [a,b]. c is not found, so the index clamps
        // to min(2, 1) = 1 and b is selected. An empty list gives index 0.
        selected = idx >= 0 ? idx : Math.min(selected, Math.max(0, next.size() - 1));
    }

    /** Moves the selection by dir, wrapping around. */
    public static void cycle(int dir) {
        if (skills.isEmpty()) return;
        // floorMod keeps a negative step in range: from index 0 with dir -1 over 3 skills the
        // result is 2.
        selected = Math.floorMod(selected + dir, skills.size());
    }

    public static void castSelected() {
        String id = selectedId();
        // Nothing is sent while the list is empty.
        if (id == null) return;
        PacketHandler.sendToServer(new ActivateSkillC2S(id));
    }

    public static List<String> skills() { return skills; }
    public static int selectedIndex() { return selected; }
    public static String selectedId() { return skills.isEmpty() ? null : skills.get(Math.min(selected, skills.size() - 1)); }

    /** Records the last skill cast seen nearby (shown by SkillsScreen). */
    public static void onVisual(SkillVisualS2C pkt) {
        Minecraft mc = Minecraft.getInstance();
        // The packet's entity id is compared with the local player's id so that the player's own
        // casts read "you".
        String who = mc != null && mc.player != null && mc.player.getId() == pkt.entityId() ? "you" : "entity " + pkt.entityId();
        lastVisual = pkt.skillId() + " by " + who + " (tier " + pkt.tier() + (pkt.ultimate() ? ", ultimate" : "") + ")";
    }

    public static String lastVisual() { return lastVisual; }
}
