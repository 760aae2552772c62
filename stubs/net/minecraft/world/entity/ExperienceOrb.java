// Stand-in for the host (Minecraft/NeoForge): dropped experience.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private final int value;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(level); setPos(x, y, z); this.value = value; bbWidth = 0.5F; bbHeight = 0.5F;
    }
    public int getValue() { return value; }

    public static void award(ServerLevel level, Vec3 pos, int amount) {
        // One orb holds the whole amount here, while the host splits it over several orbs.
        if (amount > 0) level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, amount));
    }
}
