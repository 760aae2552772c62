// Stand-in for the host (Minecraft/NeoForge): per-server boolean game rules.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public record Key(String id, boolean defaultValue) {}
    public static final Key RULE_MOBGRIEFING = new Key("mobGriefing", true);
    private final Map<Key, Boolean> values = new HashMap<>();

    public boolean getBoolean(Key key) { return values.getOrDefault(key, key.defaultValue()); }
    public void setBoolean(Key key, boolean value) { values.put(key, value); }
}
