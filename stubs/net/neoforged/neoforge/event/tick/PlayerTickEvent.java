// Stand-in for the host (Minecraft/NeoForge): posted around each player's tick.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/**
 * Extends Event directly, while NeoForge's PlayerTickEvent is a PlayerEvent.
 */
public class PlayerTickEvent extends Event {
    private final Player player;

    protected PlayerTickEvent(Player player) { this.player = player; }

    public Player getEntity() { return player; }

    public static class Pre extends PlayerTickEvent { public Pre(Player p) { super(p); } }
    public static class Post extends PlayerTickEvent { public Post(Player p) { super(p); } }
}
