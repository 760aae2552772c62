// Stand-in for the host (Minecraft/NeoForge): named profiler sections.
package net.minecraft.util.profiling;

import java.util.ArrayDeque;
import java.util.Deque;

public interface ProfilerFiller {
    void push(String name);
    void pop();

    /** Keeps the stack of open section names; the host hands one to reload listeners. */
    final class Stack implements ProfilerFiller {
        private final Deque<String> open = new ArrayDeque<>();

        @Override public void push(String name) { open.push(name); }
        @Override public void pop() {
            if (open.isEmpty()) throw new IllegalStateException("pop without push");
            open.pop();
        }
    }
}
