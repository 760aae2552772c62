// Stand-in for the host (Minecraft/NeoForge): posted around each client tick. The base class is concrete so listeners of the base type
// are accepted by the bus (they then receive both phases).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class ClientTickEvent extends Event {
    protected ClientTickEvent() {}

    public static class Pre extends ClientTickEvent {}
    public static class Post extends ClientTickEvent {}
}
