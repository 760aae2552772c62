// Stand-in for the host (Minecraft/NeoForge): shared block behaviour and the block properties builder.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }
    /** Whether a state may stay at pos; plain blocks always can. */
    protected boolean canSurvive(BlockState state, Level level, BlockPos pos) { return true; }
    public float defaultDestroyTime() { return properties.destroyTime; }

    public static class Properties {
        float destroyTime;
        boolean hasCollision = true, canOcclude = true, isAir, liquid;

        public static Properties of() { return new Properties(); }
        /** Resistance (explosions) is not modelled. */
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; return this; }
        public Properties strength(float s) { return strength(s, s); }
        public Properties instabreak() { return strength(0F); }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties air() { isAir = true; return noCollission(); }
        public Properties liquid() { liquid = true; return noCollission(); }
    }
}
