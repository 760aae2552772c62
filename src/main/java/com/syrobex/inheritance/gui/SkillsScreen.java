/*
 * Draws a read-only list of the client's known skills every frame. It first shows the player's
 * bloodline from the cultivation attachment. Then it lists each id from ClientSkills with its
 * role, tier and qi cost from the Skills catalogue, highlighting the entry at selectedIndex. The
 * last cast visual goes at the bottom.
 */
package com.syrobex.inheritance.gui;

import com.syrobex.inheritance.bloodline.BloodlineType;
import com.syrobex.inheritance.bloodline.Bloodlines;
import com.syrobex.inheritance.client.ClientSkills;
import com.syrobex.inheritance.skills.SkillType;
import com.syrobex.inheritance.skills.Skills;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Lists the client's skill list (ClientSkills) and marks the selected skill. Opened by key J. */
public final class SkillsScreen extends Screen {
    public SkillsScreen() { super(Component.translatable("screen.inheritance.skills")); }

    @Override
    public void render(@Nonnull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(gfx, mouseX, mouseY, partialTick);
        super.render(gfx, mouseX, mouseY, partialTick);
        gfx.drawCenteredString(this.font, this.title, this.width / 2, 10, 0xFFFFFF);
        int y = 26;
        // Any failure reading the attachment or the bloodline registry is swallowed, so the skill
        // list below still draws.
        try {
            var player = Minecraft.getInstance().player;
            if (player != null) {
                String bl = player.getData(com.syrobex.inheritance.registry.ModAttachments.CULTIVATION.get()).getBloodline();
                BloodlineType bt = bl == null ? null : Bloodlines.get(ResourceLocation.tryParse(bl));
                // When no bloodline type was found, the line reads "none".
                gfx.drawString(this.font, "Bloodline: " + (bt != null ? bt.display() : "none"), 20, y, 0xAAAAAA); y += 12;
            }
        } catch (Throwable ignored) {}
        List<String> list = ClientSkills.skills();
        if (list.isEmpty()) {
            gfx.drawString(this.font, "No skills (choose a manual or bloodline)", 20, y, 0xFF7777);
            y += 12;
        }
        // An index outside 0..size-1, such as -1, matches no row, so nothing is highlighted.
        int sel = ClientSkills.selectedIndex();
        // Rows stop once y reaches height - 24, which keeps them above the "Last cast" line at
        // height - 14. With height 240, rows draw while y < 216, and any later skills are not
        // shown.
        for (int i = 0; i < list.size() && y < this.height - 24; i++) {
            String id = list.get(i);
            SkillType t = Skills.get(ResourceLocation.tryParse(id));
            // A skill missing from the catalogue shows only its id. A known one gets a suffix such
            // as "  [attack, tier 2, cost 15]".
            String info = t == null ? "" : "  [" + t.role().name().toLowerCase() + ", tier " + t.tier() + ", cost " + t.qiCost() + "]";
            boolean isSel = i == sel;
            gfx.drawString(this.font, (isSel ? "> " : "  ") + id + info, 20, y, isSel ? 0xFFFF55 : 0xDDDDDD);
            y += 10;
        }
        if (!ClientSkills.lastVisual().isEmpty()) gfx.drawString(this.font, "Last cast: " + ClientSkills.lastVisual(), 20, this.height - 14, 0x88CCFF);
    }
}
