// Stand-in for the host (Minecraft/NeoForge): a GUI screen holding widgets; Minecraft.setScreen sizes it and calls init().
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class Screen implements Renderable {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    public final List<Renderable> renderables = new ArrayList<>();
    private final List<AbstractWidget> children = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** Called by Minecraft.setScreen (and on resize): sets the size and rebuilds the widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft; this.font = minecraft.font; this.width = width; this.height = height;
        clearWidgets();
        init();
    }

    /** Hook where subclasses add their widgets; the base screen adds none. */
    protected void init() {
        // nothing to add for a bare screen
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget); children.add(widget);
        return widget;
    }
    protected <T extends Renderable> T addRenderableOnly(T renderable) { renderables.add(renderable); return renderable; }
    protected void clearWidgets() { renderables.clear(); children.clear(); }

    public List<AbstractWidget> children() { return children; }

    /** The background first, then the widgets. */
    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable r : List.copyOf(renderables)) r.render(graphics, mouseX, mouseY, partialTick);
    }

    /** The blurred, darkened background hides the text drawn before it. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.texts().clear();
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) { onClose(); return true; }
        return false;
    }

    /** A bare screen has nothing that scrolls, so the event is not used. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() { minecraft.setScreen(null); }
}
