// Stand-in for the host (Minecraft/NeoForge): a horse, tamed by riding it.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Horse extends LivingEntity {
    private boolean tamed;

    public Horse(Level level) { super(level); bbWidth = 1.4F; bbHeight = 1.6F; }
    public boolean isTamed() { return tamed; }
}
