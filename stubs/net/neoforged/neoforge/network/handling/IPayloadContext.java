// Stand-in for the host (Minecraft/NeoForge): what a payload handler knows about the receipt: the player on the receiving side's view.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Server-bound: the sending server player; client-bound: the client's local player. */
    Player player();

    /** Runs the task on the main thread (the host runs everything on one thread, so at once). */
    void enqueueWork(Runnable task);
}
