// Stand-in for the host (Minecraft/NeoForge): encodes a value into / decodes it from a buffer.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buf);
    void encode(B buf, V value);
}
