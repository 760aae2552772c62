// Stand-in for the host (Minecraft/NeoForge): the fluid occupying a block position.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(false);
    public static final FluidState WATER = new FluidState(true);
    private final boolean fluid;

    private FluidState(boolean fluid) { this.fluid = fluid; }
    public boolean isEmpty() { return !fluid; }
}
