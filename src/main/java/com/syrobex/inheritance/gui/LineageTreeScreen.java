/*
 * Admin-style screen that lists the local player's lineage as text rows. init rebuilds everything:
 * it clears the widgets, regenerates the node text from the cultivation data, and adds a title, a
 * HUD toggle and one text widget per node, shifted by scrollOffset. The ancestor rows come only
 * from generation and branch numbers, not from stored data. The HUD button flips a client setting
 * through reflection and then rebuilds the screen so the label matches.
 */
package com.syrobex.inheritance.gui;

import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.gui.admin.AbstractAdminScreen;
import com.syrobex.inheritance.registry.ModAttachments;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.network.chat.Component;

/**
 * Lineage tree viewer (single pane).
 */
public class LineageTreeScreen extends AbstractAdminScreen {
    private final List<String> nodes = new ArrayList<>();
    private String active = "main";

    public LineageTreeScreen() { super(Component.translatable("screen.inheritance.lineage")); }

    @Override protected List<NavTab> defineTabs() { return Collections.emptyList(); }
    @Override protected String activeTab() { return active; }
    /**
     * Resets the scroll position before rebuilding so the new tab starts at its top.
     */
    @Override protected void onTabSelected(String id) { this.active = id; this.scrollOffset = 0; init(); }

    @Override protected int buildContent(int startY, int innerLeft, int innerRight) { return 0; }

    @Override
    protected void init() {
        super.init();
        // Removes the widgets added by the base init, leaving only the rows built below; a failure
        // here is ignored.
        try { this.clearWidgets(); } catch (Throwable ignored) {}
        nodes.clear();
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                CultivationData data = mc.player.getData(ModAttachments.CULTIVATION.get());
                String lin = data.getLineage();
                // Null, empty and "inheritance:none" all count as no lineage and produce a single
                // message row.
                if (lin == null || lin.isEmpty() || "inheritance:none".equals(lin)) {
                    nodes.add("No lineage selected. (Admin or future progression will assign one.)");
                } else {
                    nodes.add("Current Lineage: " + lin);
                    int maxGen = 12; // extended depth
                    for (int gen=1; gen<=maxGen; gen++) {
                        // Branch counts double each generation up to 16. Generations 1 to 4 give
                        // 1, 2, 4 and 8, and generations 5 to 12 give 16 each, so there are 143
                        // ancestor rows plus the header.
                        int branches = Math.min(1 << Math.min(gen-1,4), 16);
                        for (int b=0;b<branches;b++) {
                            String tag = "G" + gen + "/" + (b+1);
                            // Branch numbers stay below 16, so the letters run from A to P; only
                            // the last generation is tagged as root.
                            nodes.add("Gen -" + gen + " [" + tag + "]: Ancestor " + (char)('A'+(b%26)) + (gen==maxGen?" (root placeholder)":""));
                        }
                    }
                }
            }
        } catch (Throwable t) { nodes.add("(Lineage data unavailable)"); }

        // Rows start 6 pixels into the content area and move up by scrollOffset.
        int left = this.contentLeft + 8; int right = this.width - 12; int y = this.contentTop + 6 - scrollOffset;
        this.addRenderableOnly(new StringWidget(left, y, right - left, 12, this.getTitle(), this.font));
        // HUD toggle on the title row
        this.addRenderableWidget(Button.builder(Component.literal(toggleLabel()), b -> toggleHud()).pos(right - 140, y-2).size(120, 16).build());
        y += 18;
        // Show all nodes (scrollable)
        for (String line : nodes) {
            this.addRenderableOnly(new StringWidget(left + 6, y, right - left - 12, 12, Component.literal(line), this.font));
            y += 14;
        }
        // Adding scrollOffset back gives the unscrolled height, 24 plus 14 per row; 144 rows give
        // 2040.
        this.totalContentHeight = (y + scrollOffset) - contentTop;
    }

    private void toggleHud() {
        try {
            Class<?> cs = Class.forName("com.syrobex.inheritance.client.ClientState");
            Field fld = cs.getField("suppressVanillaHud");
            // Flips the static flag in place and then asks for it to be saved; if reflection
            // fails, the setting stays unchanged and the error is ignored.
            fld.setBoolean(null, !fld.getBoolean(null));
            cs.getMethod("saveConfigAsync").invoke(null);
        } catch (Throwable ignored) {}
        // Rebuilding calls toggleLabel again, so the button shows the new state.
        this.clearWidgets(); init();
    }
    private String toggleLabel() {
        try {
            Class<?> cs = Class.forName("com.syrobex.inheritance.client.ClientState");
            // Falls back to the label "HUD" when the field cannot be read.
            boolean sup = cs.getField("suppressVanillaHud").getBoolean(null);
            return sup ? "Vanilla HUD:Off" : "Vanilla HUD:On";
        } catch (Throwable t) { return "HUD"; }
    }
}
