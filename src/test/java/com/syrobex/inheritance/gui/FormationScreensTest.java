/*
 * Renders the formation screens directly on the client and reads back the strings and coloured
 * texts they draw. The core screen is opened from a snapshot holding a position, active formation,
 * bonus figures, radius and participant names. It is then scrolled with the mouse wheel and closed
 * with a key.
 */
package com.syrobex.inheritance.gui;

import static org.junit.jupiter.api.Assertions.*;

import host.Host;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class FormationScreensTest {
    static final Host h = Host.start();
    static final String SPIRIT = "inheritance:spirit_gathering_array", HEAVEN = "inheritance:heaven_sealing_barrier";

    @Test
    void selectAndCompendiumScreensDrawTheirTitles() {
        h.mc.setScreen(new FormationSelectScreen());
        assertEquals(List.of("Select Formation"), h.renderScreen().strings());
        h.mc.setScreen(new ManualCompendiumScreen());
        assertEquals(List.of("Manual Compendium"), h.renderScreen().strings());
        h.mc.setScreen(null);
    }

    @Test
    void coreScreenShowsSnapshotListScrollsAndCloses() {
        List<String> names = List.of("a", "b", "c", "d", "e", "f", "g", "h", "i");
        // Nine participant names are passed; the checks below expect rows up to "g", so "h" is not
        // drawn.
        FormationCoreScreen.openSnapshot(new BlockPos(1, 2, 3), SPIRIT, 0.5f, 0f, 0f, 0f, 0f, 1f, 16, names);
        GuiGraphics g = h.renderScreen();
        List<String> s = g.strings();
        assertTrue(s.containsAll(List.of("Core: 1, 2, 3", "Active: " + SPIRIT, "Env +0.50  Trib Mit +0.00", "Participants:", " - g")));
        assertFalse(s.contains(" - h"));
        // Keeps only texts that begin with a namespace and pairs each with its colour in hex,
        // checking the colour of each formation row.
        assertEquals(List.of(SPIRIT + " e0e0e0", HEAVEN + " dddddd", SPIRIT + " ffff66"),
                g.texts().stream().filter(t -> t.text().startsWith("inheritance:")).map(t -> t.text() + " " + Integer.toHexString(t.color())).toList());
        var screen = h.mc.screen;
        // Two scrolls down move the list past HEAVEN, and one scroll up brings it back.
        screen.mouseScrolled(0, 0, 0, -1);
        screen.mouseScrolled(0, 0, 0, -1);
        assertFalse(h.renderScreen().strings().contains(HEAVEN));
        screen.mouseScrolled(0, 0, 0, 1);
        assertTrue(h.renderScreen().strings().contains(HEAVEN));
        // The E key closes the screen.
        screen.keyPressed(GLFW.GLFW_KEY_E, 0, 0);
        assertNull(h.mc.screen);
    }
}
