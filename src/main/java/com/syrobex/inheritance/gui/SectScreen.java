/*
 * Shows sect details on the client from two static fields that render reads every frame. init adds
 * a Refresh button that sends RequestSectInfoC2S(1), and a Close button. render copies each field
 * into a local. It then draws either a waiting line or the sect info, followed by the player-sect
 * block when that data is present. Because the fields are static, values from an earlier opening
 * stay on screen until a new packet replaces them.
 */
package com.syrobex.inheritance.gui;

import com.syrobex.inheritance.network.PacketHandler;
import com.syrobex.inheritance.network.packets.RequestSectInfoC2S;
import com.syrobex.inheritance.network.packets.SectDataSyncS2C;
import com.syrobex.inheritance.network.packets.SectInfoS2C;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Plain sect screen (key P, opened by reflection through the public no-arg constructor). Lists
 * the latest SectInfoS2C answer and the player-sect data from SectDataSyncS2C. The packet
 * handlers write the two fields below; render reads them every frame, so a later answer shows
 * without reopening.
 */
public class SectScreen extends Screen {
    /**
     * Read every frame by render. Null means no answer has arrived yet, and render shows "Waiting
     * for sect info..." in its place.
     */
    public static volatile SectInfoS2C info;
    public static volatile SectDataSyncS2C sectData;

    public SectScreen() { super(Component.literal("Sect")); }

    @Override
    protected void init() {
        super.init();
        // Refresh asks for both the sect info and the full player-sect data.
        addRenderableWidget(Button.builder(Component.literal("Refresh"), b -> PacketHandler.sendToServer(new RequestSectInfoC2S(1))).pos(this.width - 110, 10).size(90, 16).build());
        // Both buttons sit at x = width - 110 and are 90 wide, so their right edge stays 20 pixels
        // from the screen edge at any window size.
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose()).pos(this.width - 110, 30).size(90, 16).build());
    }

    @Override
    public void render(@Nonnull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(gfx, mouseX, mouseY, partialTick);
        super.render(gfx, mouseX, mouseY, partialTick);
        int y = 10;
        TextRenderer.drawCentered(gfx, this.font, this.title, this.width / 2, y, 0xFFFFFF); y += 16;
        // Reading the field once into a local means the null check and every read below use the
        // same object, even if a new packet replaces the field during this frame.
        SectInfoS2C i = info;
        if (i == null) {
            TextRenderer.draw(gfx, this.font, Component.literal("Waiting for sect info..."), 20, y, 0xAAAAAA); y += 10;
        } else {
            TextRenderer.draw(gfx, this.font, Component.literal("Sect: " + (i.sectId().isEmpty() ? "<none>" : i.sectId()) + (i.rank().isEmpty() ? "" : " (" + i.rank() + ")")), 20, y, 0xDDDDDD); y += 10;
            // Each reputation entry takes its own 10-pixel row, in the map's iteration order.
            for (var e : i.reputation().entrySet()) { TextRenderer.draw(gfx, this.font, Component.literal(" Rep " + e.getKey() + " = " + e.getValue()), 20, y, 0xDDDDDD); y += 10; }
            if (!i.leader().isEmpty()) { TextRenderer.draw(gfx, this.font, Component.literal("Leader: " + i.leader()), 20, y, 0xDDDDDD); y += 10; }
            if (!i.members().isEmpty()) { TextRenderer.draw(gfx, this.font, Component.literal("Members: " + String.join(", ", i.members())), 20, y, 0xDDDDDD); y += 10; }
        }
        SectDataSyncS2C d = sectData;
        if (d != null) {
            // A 6-pixel gap separates the player-sect block from the sect info above it.
            y += 6;
            // The path part appears only when the path is non-empty, and " (locked)" is nested
            // inside it. A locked flag with an empty path therefore prints nothing extra.
            TextRenderer.draw(gfx, this.font, Component.literal("Player sect: " + (d.sect().isEmpty() ? "<none>" : d.sect())
                    + (d.path().isEmpty() ? "" : " path=" + d.path() + (d.pathLocked() ? " (locked)" : ""))), 20, y, 0xDDDDDD); y += 10;
            for (String m : d.members()) { TextRenderer.draw(gfx, this.font, Component.literal(" - " + m), 20, y, 0xDDDDDD); y += 10; }
        }
    }
}
