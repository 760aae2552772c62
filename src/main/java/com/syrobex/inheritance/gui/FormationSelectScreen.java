package com.syrobex.inheritance.gui;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Placeholder formation selection screen that only shows its title.
 */
public class FormationSelectScreen extends Screen {
    public FormationSelectScreen() {
        super(Component.translatable("screen.inheritance.formation_select"));
    }

    @Override
    protected void init() {
        // No widgets are added; this only defers to Screen.
        super.init();
    }

    @Override
    public void render(@Nonnull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background and the widgets first, so the title stays on top.
        super.render(gfx, mouseX, mouseY, partialTick);
        gfx.drawCenteredString(this.font, this.getTitle(), this.width / 2, 20, 0xFFFFFF);
    }
}
