/*
 * Draws a translucent panel with armor, qi, realm and active manual, plus optional environment and
 * formation lines, at the top-left of the HUD after GUI rendering. Unlike CultivationHudOverlay it
 * calls the attachment directly and also shows while the chat screen is open.
 */
package com.syrobex.inheritance.client;

import com.syrobex.inheritance.registry.ModAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * 自定义 Overlay：显示 Qi / Realm / Manual。
 */
public class HudOverlay {
    private static final int FG = 0xE0E0E0; // light gray
    private static final int SH = 0x66000000; // subtle shadow

    /**
     * LOW priority runs this after normal-priority subscribers of the same event, so its panel is
     * painted over theirs.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOW)
    public static void onRender(RenderGuiEvent.Post e) {
        var mc = Minecraft.getInstance(); if (mc == null) return; var player = mc.player; if (player == null) return;
        if (mc.options != null && mc.options.hideGui) return;
        if (player.isSpectator() || player.isCreative()) return;
        // Allow in gameplay and while the chat screen is open
        var chatTarget = mc.screen instanceof ChatScreen;
        if (mc.screen != null && !chatTarget) return;

        var att = player.getData(ModAttachments.CULTIVATION.get());
        if (att == null) return;
        long qi = att.getQi(); int realm = att.getRealm(); String manual = att.getActiveManual();
        int armor = Math.max(0, player.getArmorValue());
        String lineArmor = "Armor:" + armor;
        String line1 = "Qi:" + qi;
        String line2 = "Realm:" + realm;
        // indexOf gives -1 when there is no colon, so +1 yields 0 and the whole id is kept;
        // "mod:x" shows "x".
        String line3 = "Manual:" + (manual == null ? "none" : manual.substring(Math.max(0, manual.indexOf(':') + 1)));

        // Optional environment line (computed client-side); long labels are truncated
        String line4 = null;
        String line5 = null; // formation summary (simple)
        try {
            var summary = (mc.level != null) ? com.syrobex.inheritance.environment.EnvironmentService.get(mc.level, player.blockPosition()) : null;
            if (summary != null) {
                String lbl = summary.label();
                // Labels over 48 characters are cut to 45 plus "...", 48 characters in total.
                if (lbl.length() > 48) lbl = lbl.substring(0, 45) + "...";
                line4 = "Env:" + lbl;
                float formBonus = (mc.level != null)
                    ? com.syrobex.inheritance.environment.EnvironmentService.getFormationEnvBonus(mc.level, player.blockPosition())
                    : 0f;
                // Bonuses within 0.01 of zero are hidden.
                if (Math.abs(formBonus) > 0.01f) {
                    line5 = "Formation:+" + String.format(java.util.Locale.ROOT, "%.2f", formBonus);
                }
            }
        } catch (Throwable ignored) {}

        // The first line starts one line height below y=6, leaving an empty row at the top of the
        // panel.
        var font = mc.font; int x = 6, y = 6; y += font.lineHeight; // reserve
        int w = Math.max(font.width(lineArmor), Math.max(font.width(line1), Math.max(font.width(line2), font.width(line3))));
        if (line4 != null) w = Math.max(w, font.width(line4));
        if (line5 != null) w = Math.max(w, font.width(line5));
        w += 6;
        // Four fixed lines plus one each for environment and formation; the 6 extra pixels of
        // height match the 3-pixel inset the fill adds on each side.
        int lines = 4 + (line4 != null ? 1 : 0) + (line5 != null ? 1 : 0);
        int h = font.lineHeight * lines + 6;
        var gfx = e.getGuiGraphics();
        // The fill starts 3 pixels up and left of the text; alpha 0x66 makes the black backdrop
        // translucent.
        try { gfx.fill(x - 3, y - 3, x - 3 + w, y - 3 + h, SH); } catch (Throwable ignored) {}
        gfx.drawString(font, lineArmor, x, y, FG, false); y += font.lineHeight;
        gfx.drawString(font, line1, x, y, FG, false); y += font.lineHeight;
        gfx.drawString(font, line2, x, y, FG, false); y += font.lineHeight;
        gfx.drawString(font, line3, x, y, FG, false); y += font.lineHeight;
        if (line4 != null) { gfx.drawString(font, line4, x, y, FG, false); y += font.lineHeight; }
        if (line5 != null) { gfx.drawString(font, line5, x, y, FG, false); y += font.lineHeight; }
    }
}
