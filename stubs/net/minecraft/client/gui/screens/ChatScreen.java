// Stand-in for the host (Minecraft/NeoForge): the chat input screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    private final String initial;
    protected EditBox input;

    public ChatScreen(String initial) { super(Component.literal("Chat screen")); this.initial = initial; }

    @Override protected void init() {
        input = addRenderableWidget(new EditBox(font, 4, height - 12, width - 4, 12, Component.literal("chat")));
        input.setValue(initial);
    }
}
