/*
 * Two helpers so the mod's screens draw text the same way: left-aligned with a drop shadow, or
 * centred on an x.
 */
package com.syrobex.inheritance.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Shared text drawing for the mod's screens (drop-shadowed, like vanilla screen text). */
public final class TextRenderer {
    private TextRenderer() {}

    public static void draw(GuiGraphics gfx, Font font, Component text, int x, int y, int color) {
        // The trailing true asks GuiGraphics to draw the drop shadow.
        gfx.drawString(font, text, x, y, color, true);
    }

    public static void drawCentered(GuiGraphics gfx, Font font, Component text, int centerX, int y, int color) {
        // x is the centre of the text, not its left edge.
        gfx.drawCenteredString(font, text, centerX, y, color);
    }
}
