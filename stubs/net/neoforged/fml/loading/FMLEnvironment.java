// Stand-in for the host (Minecraft/NeoForge): the side the loader runs; the host runner sets CLIENT.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}
    public static Dist dist = Dist.DEDICATED_SERVER;
}
