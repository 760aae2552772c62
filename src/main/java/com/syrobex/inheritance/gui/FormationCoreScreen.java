/*
 * Client screen for one formation core block. It shows a snapshot of the core's stats and
 * participants passed in when the screen opens, and lets the player send two requests to the
 * server. openSnapshot builds the screen and installs it. init lays out an id box with Activate
 * and Close buttons, and a colour row with rainbow, preset and apply buttons. Activate sends the
 * typed formation id with the core position, and Apply Color sends the parsed colour and the
 * rainbow flag. render draws the snapshot plus a scrollable list of every known formation id,
 * gathered once in the constructor.
 */
package com.syrobex.inheritance.gui;

import com.syrobex.inheritance.network.PacketHandler;
import com.syrobex.inheritance.network.packets.ApplyCoreConfigC2S;
import com.syrobex.inheritance.network.packets.ApplyFormationAppearanceC2S;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Formation core UI: activate formation by ID and toggle appearance options. */
public class FormationCoreScreen extends Screen {
    private final BlockPos pos;
    private String activeId;
    /**
     * These values are display-only: render formats each one with two decimals, and nothing here
     * changes them.
     */
    private float envBonus, tribMit, med, skill, dao, large;
    private int radius;
    /**
     * Starts empty and is replaced only by a non-null argument, so render never sees null here.
     */
    private List<String> participants = new ArrayList<>();

    // Controls
    private EditBox formationInput;   // formation id
    private EditBox colorInput;       // hex RGB
    private boolean rainbow;          // toggle
    /**
     * Index into both preset arrays, which run in parallel; it starts at Teal, so the first press
     * of the preset button moves to Crimson.
     */
    private int presetIndex = 0;
    private static final int[] PRESET_COLORS = new int[]{ 0x33CCFF, 0xFF3344, 0x8A2BE2, 0xFFD700, 0x00FF7F, 0xFF69B4 };
    private static final String[] PRESET_NAMES = new String[]{ "Teal", "Crimson", "Royal Violet", "Gold", "Jade", "Rose" };
    private List<ResourceLocation> allFormationIds;
    private int listScroll = 0; // scroll offset for formation list

    public FormationCoreScreen(BlockPos pos, String activeId, float envBonus, float tribMit, float med, float skill, float dao, float large, int radius, List<String> participants) {
        super(Component.literal("Formation Core"));
        this.pos = pos; this.activeId = activeId; this.envBonus = envBonus; this.tribMit = tribMit; this.med = med; this.skill = skill; this.dao = dao; this.large = large; this.radius = radius; if (participants != null) this.participants = participants;
        // Gather formation list
        try {
            // The formation registry's static all() is called reflectively, and its keys are
            // sorted by full id text; any failure (class or method absent, bad cast) leaves an
            // empty list, which render and mouseScrolled both handle.
            Class<?> cls = Class.forName("com.syrobex.inheritance.formations.Formations");
            Method all = cls.getMethod("all");
            @SuppressWarnings("unchecked") Map<ResourceLocation, ?> map = (Map<ResourceLocation, ?>) all.invoke(null);
            allFormationIds = new ArrayList<>(map.keySet());
            allFormationIds.sort(Comparator.comparing(ResourceLocation::toString));
        } catch (Throwable t) { allFormationIds = List.of(); }
    }

    /**
     * A new instance has null widgets, so its first init fills the boxes from activeId and 33CCFF
     * rather than from earlier typing.
     */
    public static void openSnapshot(BlockPos pos, String activeId, float env, float trib, float med, float skill, float dao, float large, int radius, List<String> participants) {
        Minecraft.getInstance().setScreen(new FormationCoreScreen(pos, activeId, env, trib, med, skill, dao, large, radius, participants));
    }

    @Override protected void init() {
        // At width 400 the left edge is x=90, with button columns at +165, +85, +180 and +280 from
        // it.
        int left = this.width / 2 - 110;
        int top = 32;
        // A re-init (resize) keeps what the boxes hold.
        String typedId = formationInput == null ? activeId : formationInput.getValue(), typedRgb = colorInput == null ? "33CCFF" : colorInput.getValue();
        // Formation id box & activate
        formationInput = new EditBox(this.font, left, top, 160, 16, Component.literal("formation name on sign"));
        formationInput.setMaxLength(256);
        formationInput.setValue(typedId);
        addRenderableWidget(formationInput);
        addRenderableWidget(Button.builder(Component.literal("Activate"), b -> activate()).pos(left + 165, top).size(90, 16).build());
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose()).pos(left + 165, top + 20).size(90, 16).build());
        // Appearance controls
        colorInput = new EditBox(this.font, left, top + 22, 80, 16, Component.literal("RGB"));
        colorInput.setValue(typedRgb);
        addRenderableWidget(colorInput);
        // Flips only the local flag and the label; nothing is sent until Apply Color.
        addRenderableWidget(Button.builder(Component.literal("Rainbow: " + (rainbow?"ON":"OFF")), b -> { rainbow = !rainbow; b.setMessage(Component.literal("Rainbow: " + (rainbow?"ON":"OFF"))); }).pos(left + 85, top + 22).size(90,16).build());
        // Cycles presetIndex modulo six and writes six uppercase hex digits into the colour box,
        // replacing what was typed; for example, index 1 gives FF3344.
        addRenderableWidget(Button.builder(Component.literal("Preset: "+PRESET_NAMES[presetIndex]), b -> { presetIndex = (presetIndex + 1) % PRESET_COLORS.length; colorInput.setValue(String.format("%06X", PRESET_COLORS[presetIndex])); b.setMessage(Component.literal("Preset: "+PRESET_NAMES[presetIndex])); }).pos(left + 180, top + 22).size(95,16).build());
        addRenderableWidget(Button.builder(Component.literal("Apply Color"), b -> applyAppearance()).pos(left + 280, top + 22).size(75,16).build());
        super.init();
    }

    private void activate() {
        // Blank or whitespace-only input sends nothing.
        String id = formationInput.getValue().trim();
        if (!id.isEmpty()) PacketHandler.sendToServer(new ApplyCoreConfigC2S(pos, id));
    }
    private void applyAppearance() {
        // A leading '#' is dropped, so "#FF3344" and "FF3344" give the same colour.
        String hex = colorInput.getValue().trim(); if (hex.startsWith("#")) hex = hex.substring(1);
        // Parsing as long and then casting accepts up to eight digits, and the mask below keeps
        // the low 24 bits, so "12345678" becomes 0x345678; empty or non-hex text falls back to
        // 0x33CCFF.
        int rgb; try { rgb = (int)Long.parseLong(hex, 16); } catch (Exception e) { rgb = 0x33CCFF; }
        PacketHandler.sendToServer(new ApplyFormationAppearanceC2S(pos, rgb & 0xFFFFFF, rainbow));
    }

    @Override public void render(@Nonnull GuiGraphics gg, int mx, int my, float pt) {
        // super.render draws the background and the widgets, so it comes before the text.
        super.render(gg, mx, my, pt);
        gg.drawCenteredString(this.font, this.title, width / 2, 12, 0xFFFFFF);
        int x = width / 2 - 110; int y = 60;
        gg.drawString(this.font, "Core: " + pos.toShortString(), x, y, 0xAAAAAA); y += 12;
        // activeId is read without a null check, so callers pass an empty string when no formation
        // is active.
        gg.drawString(this.font, "Active: " + (activeId.isEmpty()?"<none>":activeId), x, y, 0xFFFFFF); y += 12;
        gg.drawString(this.font, String.format("Env +%.2f  Trib Mit +%.2f", envBonus, tribMit), x, y, 0x55FF55); y += 10;
        gg.drawString(this.font, String.format("Medit %.2f  Skill %.2f  Dao %.2f", med, skill, dao), x, y, 0x55AAFF); y += 10;
        gg.drawString(this.font, String.format("Large Mult x%.2f  Radius %d", large, radius), x, y, 0xFFCC55); y += 12;
        gg.drawString(this.font, "Appearance: #" + colorInput.getValue() + "  Rainbow=" + (rainbow?"ON":"OFF"), x, y, 0x66FFFF); y += 12;
        gg.drawString(this.font, "Participants:" + (participants.isEmpty()?" none":""), x, y, 0xFFFFFF); y += 10;
        // The counter rises after each draw and is checked against 6, so at most seven
        // participants are listed.
        int pShown=0; for (String p : participants) { gg.drawString(this.font, " - " + p, x + 4, y, 0xCCCCCC); y += 10; if (++pShown > 6) break; }
        // Formation list panel
        int listTop = this.height/2 - 10; int listLeft = width/2 - 110; int visible = 8;
        // Draws up to eight ids starting at listScroll and stops early at the end of the list; an
        // id equal to activeId is drawn in yellow.
        for (int i=0;i<visible;i++) {
            int idx = listScroll + i; if (idx >= allFormationIds.size()) break; ResourceLocation rl = allFormationIds.get(idx);
            int col = rl.toString().equals(activeId)?0xFFFF66:0xDDDDDD;
            gg.drawString(this.font, rl.toString(), listLeft, listTop + i*10, col);
        }
    }
    @Override public boolean mouseScrolled(double mx, double my, double deltaX, double deltaY) {
        // With no ids, the scroll event goes to the default handling.
        if (allFormationIds.isEmpty()) return super.mouseScrolled(mx, my, deltaX, deltaY);
        // Positive deltaY moves one row toward the top. The clamp allows the last id to be the
        // only row shown: with 10 ids, listScroll stops at 9.
        listScroll -= deltaY>0?1:-1; if (listScroll<0) listScroll=0; if (listScroll>Math.max(0, allFormationIds.size()-1)) listScroll=allFormationIds.size()-1; return true;
    }
    /**
     * The inventory key binding is checked before the widgets see the key, so it closes the screen
     * even while a text box has focus.
     */
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { if (Minecraft.getInstance().options.keyInventory.matches(keyCode, scanCode)) { onClose(); return true; } return super.keyPressed(keyCode, scanCode, modifiers); }
    @Override public void onClose() { Minecraft.getInstance().setScreen(null); }
}
