/*
 * Draws a text panel in the top-left of the HUD after the GUI renders, listing qi, realm,
 * meditation state, active manual, aura switch and nearest node details from the player's
 * cultivation attachment. ClientState flags and attachment getters are read by reflection, so a
 * missing field or method hides the panel or skips just the aura or node section instead of
 * throwing. Drawing stops early when a screen is open, the GUI is hidden, the player is creative
 * or spectator, or showCultivationHudDetails, customHudEnabled or aurasEnabled is off.
 */
package com.syrobex.inheritance.client;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.minecraft.client.Minecraft;

/**
 * 修仙 HUD Overlay：显示灵气、境界、主修功法、光环状态与灵脉节点信息。
 */
public final class CultivationHudOverlay {
    /**
     * Logs only when debug logging is on; a failure reading the config is ignored so construction
     * cannot fail.
     */
    public CultivationHudOverlay(){
        try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][CultivationHudOverlay] ctor registered"); } catch(Throwable ignored){}
    }
    @SubscribeEvent
    public void onRenderGui(RenderGuiEvent.Post e) {
        var mc = Minecraft.getInstance(); if (mc == null) return; var player = mc.player; if (player == null) return;
        if (mc.screen != null) return; // Screen 打开时不显示
        if (mc.options != null && mc.options.hideGui) return; // F1 隐藏 GUI 生效
        // 创造/旁观模式不显示
        if (player.isSpectator() || player.isCreative()) return;
        // 玩家开关：未启用则无条件隐藏（无论任何 ClientState）
        if (!clientFlag("showCultivationHudDetails", false)) return;
        // customHudEnabled 关闭时隐藏
        try { Class<?> cs = Class.forName("com.syrobex.inheritance.client.ClientState"); var f = cs.getField("customHudEnabled"); if (!f.getBoolean(null)) return; } catch (Throwable ignored) {}
        // aurasEnabled 关闭时同样隐藏
        boolean enabled = clientFlag("aurasEnabled", true);
        if (!enabled) return;
        Object data;
        try {
            // If the attachment type cannot be resolved or getData throws, nothing is drawn this
            // frame.
            data = player.getData(com.syrobex.inheritance.registry.ModAttachments.CULTIVATION.get());
            if (data == null) return;
        } catch (Throwable t){ return; }
        long qi; int realm; boolean meditating; String manual;
        try {
            // All four core getters must succeed before anything is drawn; the casts unbox, so a
            // null result for a primitive throws and skips the whole panel.
            qi = (long) data.getClass().getMethod("getQi").invoke(data);
            realm = (int) data.getClass().getMethod("getRealm").invoke(data);
            meditating = (boolean) data.getClass().getMethod("isMeditating").invoke(data);
            manual = (String) data.getClass().getMethod("getActiveManual").invoke(data);
        } catch (Throwable t){ return; }
        var gfx = e.getGuiGraphics();
        // Lines stack 10 pixels apart from (6,6); y advances only after a line is drawn, so
        // skipped sections leave no gaps.
        int x=6, y=6; int colorLabel=0xFFFFFF; int colorValue=0xFFFFFF;
        gfx.drawString(mc.font, "Qi:", x, y, colorLabel, false); gfx.drawString(mc.font, Long.toString(qi), x+20, y, colorValue, false); y+=10;
        gfx.drawString(mc.font, "Realm:" + realm + (meditating?" (M)":""), x, y, meditating?0x80FF80:colorLabel, false); y+=10;
        if (manual != null) {
            String simple = manual;
            // Keeps the text after the first colon only when something follows it: "mod:sword_art"
            // shows "sword_art", while "mod:" is shown unchanged.
            int colon = manual.indexOf(':'); if (colon>=0 && colon+1<manual.length()) simple = manual.substring(colon+1);
            gfx.drawString(mc.font, "Manual:" + simple, x, y, 0xFFD080, false); y+=10;
        }
        // Aura status
        try {
            // A separate try, so an attachment lacking this getter drops only the aura line.
            boolean auraOn = (boolean) data.getClass().getMethod("isManualAuraEnabled").invoke(data);
            int auraColor = auraOn ? 0x80FF80 : 0xFF8080; // green if on, red if off
            gfx.drawString(mc.font, "Aura:" + (auraOn?"ON":"OFF"), x, y, auraColor, false); y+=10;
        } catch (Throwable ignored) {}
        // Active node info
        try {
            String nodeElement = (String) data.getClass().getMethod("getActiveNodeElement").invoke(data);
            double nodeDistance = (double) data.getClass().getMethod("getActiveNodeDistance").invoke(data);
            double nodeRadius = (double) data.getClass().getMethod("getActiveNodeRadius").invoke(data);
            double nodeSkillMult = (double) data.getClass().getMethod("getActiveNodeSkillMultiplier").invoke(data);
            double nodeCultMult = (double) data.getClass().getMethod("getActiveNodeCultivationMultiplier").invoke(data);
            boolean insideAura = (boolean) data.getClass().getMethod("isWithinActiveNodeRadius").invoke(data);
            boolean hasNode = nodeElement != null && !nodeElement.isEmpty();
            if (hasNode) {
                String pretty = prettyElement(nodeElement);
                String multText = " " + formatMultiplier(nodeSkillMult) + " / " + formatMultiplier(nodeCultMult);
                int nodeColor = insideAura ? 0x80FF80 : 0xFFC040;
                gfx.drawString(mc.font, "Node:" + pretty + multText, x, y, nodeColor, false); y+=10;
                // A distance line needs a finite distance and a positive finite radius; otherwise
                // it shows "Dist: n/a".
                if (Double.isFinite(nodeDistance) && Double.isFinite(nodeRadius) && nodeRadius > 0.0) {
                    String distLine;
                    int distColor;
                    if (insideAura) {
                        distLine = String.format(java.util.Locale.ROOT, "Within aura (%.1fm)", nodeDistance);
                        distColor = 0x80FF80;
                    } else {
                        distLine = String.format(java.util.Locale.ROOT, "Dist: %.1f / %.0fm", nodeDistance, nodeRadius);
                        // Outside the radius, yellow up to 125% of it and red beyond; with radius
                        // 8, distances up to 10.0 are yellow.
                        distColor = nodeDistance <= nodeRadius * 1.25 ? 0xFFF280 : 0xFF8080;
                    }
                    gfx.drawString(mc.font, distLine, x, y, distColor, false); y+=10;
                } else {
                    gfx.drawString(mc.font, "Dist: n/a", x, y, 0xAAAAAA, false); y+=10;
                }
            } else {
                gfx.drawString(mc.font, "Node: none nearby", x, y, 0xAAAAAA, false); y+=10;
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Returns def when ClientState or the field cannot be read, so a renamed field quietly falls
     * back to the default.
     */
    private static boolean clientFlag(String field, boolean def){ try { Class<?> cs = Class.forName("com.syrobex.inheritance.client.ClientState"); return cs.getField(field).getBoolean(null);} catch(Throwable t){ return def; } }

    /**
     * Lowercases, turns underscores into spaces and capitalizes each word, skipping empty pieces
     * from repeated underscores: "FIRE__SPIRIT" becomes "Fire Spirit"; input with no words gives
     * "?".
     */
    private static String prettyElement(String raw){
        if (raw == null || raw.isEmpty()) return "?";
        String lower = raw.toLowerCase(java.util.Locale.ROOT).replace('_',' ');
        String[] parts = lower.split(" ");
        StringBuilder sb = new StringBuilder();
        for (int i=0;i<parts.length;i++){
            if (parts[i].isEmpty()) continue;
            if (sb.length()>0) sb.append(' ');
            sb.append(Character.toUpperCase(parts[i].charAt(0))).append(parts[i].substring(1));
        }
        return sb.length()==0?"?":sb.toString();
    }

    /**
     * Two decimals in the ROOT locale so the separator is always a dot: 1.5 gives "1.50x"; NaN or
     * infinity gives "?".
     */
    private static String formatMultiplier(double value){
        if (!Double.isFinite(value)) return "?";
        return String.format(java.util.Locale.ROOT, "%.2fx", value);
    }
}
