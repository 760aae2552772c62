/*
 * Read-only client screen that prints the local player's qi, realm, meditation state and
 * bloodline. open installs a new instance and ignores any failure. render reads the player's
 * cultivation attachment on every frame, so the values shown track the current data while the
 * screen stays open.
 */
package com.syrobex.inheritance.gui;

import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.registry.ModAttachments;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Inspect screen showing the local player's basic cultivation data.
 */
public final class InspectPlayerScreen extends Screen {
    /**
     * Code in other packages creates the screen through open rather than through this constructor.
     */
    protected InspectPlayerScreen() { super(Component.translatable("screen.inheritance.inspect_player")); }

    public static void open() { try { Minecraft.getInstance().setScreen(new InspectPlayerScreen()); } catch (Throwable ignored) {} }

    @Override protected void init() { super.init(); }

    @Override
    public void render(@Nonnull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(gfx, mouseX, mouseY, partialTick);
        super.render(gfx, mouseX, mouseY, partialTick);

        // The player is looked up on each frame; when it is null, only the red notice is drawn.
        LocalPlayer player = Minecraft.getInstance().player;
        int y = 20;
        if (player != null) {
            CultivationData data = player.getData(ModAttachments.CULTIVATION.get());
            TextRenderer.drawCentered(gfx, this.font, Component.translatable("gui.inheritance.inspect.title", player.getDisplayName().getString()), this.width / 2, y, 0xFFFFFF);
            y += 12;
            // Each row sits 10 pixels below the previous one, starting 12 pixels under the centred
            // title at y=20.
            TextRenderer.draw(gfx, this.font, Component.literal("Qi: " + data.getQi()), 20, y, 0xDDDDDD); y += 10;
            TextRenderer.draw(gfx, this.font, Component.literal("Realm: " + data.getRealm()), 20, y, 0xDDDDDD); y += 10;
            TextRenderer.draw(gfx, this.font, Component.literal("Meditating: " + data.isMeditating()), 20, y, 0xDDDDDD); y += 10;
            TextRenderer.draw(gfx, this.font, Component.literal("Bloodline: " + data.getBloodline()), 20, y, 0xDDDDDD); y += 10;
        } else {
            TextRenderer.draw(gfx, this.font, Component.translatable("gui.inheritance.inspect.no_player"), 20, y, 0xFF7777);
        }
    }
}
