// Stand-in for the host (Minecraft/NeoForge): client options: GUI hiding and the key mappings.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    public boolean hideGui;
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    public KeyMapping[] keyMappings = { keyInventory };

    /** The mapping with this name, or null. */
    public KeyMapping find(String name) {
        for (KeyMapping k : keyMappings) if (k.getName().equals(name)) return k;
        return null;
    }
}
