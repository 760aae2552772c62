// Stand-in for the host (Minecraft/NeoForge): a scoreboard team entities can belong to.
package net.minecraft.world.scores;

public class PlayerTeam {
    private final String name;

    public PlayerTeam(String name) { this.name = name; }
    public String getName() { return name; }
    @Override public String toString() { return "PlayerTeam{" + name + "}"; }
}
