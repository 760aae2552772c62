package com.syrobex.inheritance.gui.admin;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base for tabbed, scrollable panel screens. A row of tab buttons sits on top; the content is
 * built as widgets in init, shifted up by scrollOffset, so scrolling re-runs init.
 */
public abstract class AbstractAdminScreen extends Screen {
    public record NavTab(String id, Component label) {}

    private static final int MARGIN = 10, TAB_W = 80, TAB_H = 16, SCROLL_STEP = 14;

    protected int scrollOffset = 0;
    protected int contentLeft = MARGIN;
    protected int contentTop = MARGIN;
    /** Height of the whole content, unscrolled; set by buildContent's result or by the subclass. */
    protected int totalContentHeight = 0;

    protected AbstractAdminScreen(Component title) { super(title); }

    protected abstract List<NavTab> defineTabs();
    protected abstract String activeTab();
    protected abstract void onTabSelected(String id);
    /** Adds the content widgets from startY (already scrolled) and returns the content height. */
    protected abstract int buildContent(int startY, int innerLeft, int innerRight);

    @Override
    protected void init() {
        super.init();
        List<NavTab> tabs = defineTabs();
        contentLeft = MARGIN;
        contentTop = tabs.isEmpty() ? MARGIN : MARGIN + TAB_H + 6;
        int x = MARGIN;
        for (NavTab tab : tabs) {
            // The active tab is marked with brackets.
            Component label = tab.id().equals(activeTab()) ? Component.literal("[" + tab.label().getString() + "]") : tab.label();
            addRenderableWidget(Button.builder(label, b -> onTabSelected(tab.id())).pos(x, MARGIN).size(TAB_W, TAB_H).build());
            x += TAB_W + 4;
        }
        totalContentHeight = buildContent(contentTop - scrollOffset, contentLeft, this.width - MARGIN);
    }

    /** Largest scroll offset: content beyond the visible area below contentTop. */
    protected int maxScroll() { return Math.max(0, totalContentHeight - (this.height - contentTop - MARGIN)); }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Wheel up (deltaY > 0) scrolls toward the top.
        int next = Math.max(0, Math.min(maxScroll(), scrollOffset - (int) Math.signum(deltaY) * SCROLL_STEP));
        if (next != scrollOffset) {
            scrollOffset = next;
            clearWidgets();
            init();
        }
        return true;
    }

    @Override
    public void render(@Nonnull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(gfx, mouseX, mouseY, partialTick);
        super.render(gfx, mouseX, mouseY, partialTick);
    }
}
