// Stand-in for the host (Minecraft/NeoForge): a text renderer with fixed-width glyphs (6 px) and 9 px lines.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text == null ? 0 : text.length() * GLYPH_WIDTH; }
    public int width(Component text) { return text == null ? 0 : width(text.getString()); }
}
