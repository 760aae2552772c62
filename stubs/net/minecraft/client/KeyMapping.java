// Stand-in for the host (Minecraft/NeoForge): a named key binding; presses queue clicks that code consumes once per press.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int defaultKey;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, int defaultKey, String category) {
        this.name = name; this.defaultKey = defaultKey; this.category = category;
    }

    public String getName() { return name; }
    public String getCategory() { return category; }

    /** True once per queued press. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Host input: one press and release of the key. */
    public void click() { clickCount++; }

    public boolean matches(int keyCode, int scanCode) { return keyCode == defaultKey; }
}
