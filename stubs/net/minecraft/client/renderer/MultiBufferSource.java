// Stand-in for the host (Minecraft/NeoForge): hands out a vertex buffer per render type; BufferSource counts vertices and flushes.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, CountingBuffer> open = new LinkedHashMap<>();
        private final Map<RenderType, Integer> drawn = new LinkedHashMap<>();

        private RenderType last;

        /** The types share one buffer: asking for another type first draws the batch in progress. */
        @Override public VertexConsumer getBuffer(RenderType type) {
            if (last != null && last != type) endBatch(last);
            last = type;
            return open.computeIfAbsent(type, t -> new CountingBuffer());
        }

        /** Draws (counts) and empties the batch of one type; its buffer stops building. */
        public void endBatch(RenderType type) {
            CountingBuffer b = open.remove(type);
            if (b != null) { b.building = false; drawn.merge(type, b.vertices, Integer::sum); }
        }

        public void endBatch() { for (RenderType t : java.util.List.copyOf(open.keySet())) endBatch(t); }

        /** Vertices drawn for a type so far, including those still pending. */
        public int vertices(RenderType type) {
            CountingBuffer b = open.get(type);
            return drawn.getOrDefault(type, 0) + (b == null ? 0 : b.vertices);
        }
    }

    final class CountingBuffer implements VertexConsumer {
        int vertices;
        boolean building = true;

        @Override public VertexConsumer addVertex(float x, float y, float z) {
            if (!building) throw new IllegalStateException("Not building!");
            vertices++; return this;
        }
        @Override public VertexConsumer setColor(float r, float g, float b, float a) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setOverlay(int overlay) { return this; }
        @Override public VertexConsumer setLight(int light) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }
}
