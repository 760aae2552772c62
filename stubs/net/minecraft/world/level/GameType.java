// Stand-in for the host (Minecraft/NeoForge): game modes and the abilities each grants.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public void updatePlayerAbilities(Abilities a) {
        boolean creative = this == CREATIVE, spectator = this == SPECTATOR;
        a.mayfly = creative || spectator;
        a.instabuild = creative;
        a.invulnerable = creative || spectator;
        a.mayBuild = this == SURVIVAL || creative;
        if (!a.mayfly) a.flying = false;
        if (spectator) a.flying = true;
    }
}
