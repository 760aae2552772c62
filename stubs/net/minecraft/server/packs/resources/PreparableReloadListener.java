// Stand-in for the host (Minecraft/NeoForge): something the host reloads from the data packs.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Host entry point: read what this listener needs from the resource manager and apply it. */
    void reloadFrom(ResourceManager resourceManager);
}
