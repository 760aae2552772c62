// Stand-in for the host (Minecraft/NeoForge): a dimension's blocks, entities, biomes and clock (server and client share it).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A flat in-memory world with no chunks, lighting, neighbour updates or networking: blocks,
 * entities and biomes sit in plain maps and lists, and sounds and game events are only recorded
 * for inspection.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    /** A sound played in this level (recorded; nothing is heard). */
    public record PlayedSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Long, Holder<Biome>> biomes = new HashMap<>();
    private Holder<Biome> defaultBiome = Biomes.holder(Biomes.PLAINS);
    private final DamageSources damageSources = new DamageSources();
    private long gameTime;
    private boolean thundering;
    public final List<PlayedSound> sounds = new ArrayList<>();
    /** "name@x,y,z" of every game event emitted. */
    public final List<String> gameEvents = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) { this.dimension = dimension; this.clientSide = clientSide; }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public RegistryAccess registryAccess() { return BuiltInRegistries.ACCESS; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return damageSources; }
    public long getGameTime() { return gameTime; }
    public boolean isThundering() { return thundering; }
    /**
     * These limits and the sea level are fixed for every dimension in this stub; in Minecraft the
     * dimension type and generator set them, so the Nether and End differ.
     */
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    public int getSeaLevel() { return 63; }
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight(); }
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }
    public LevelChunk getChunk(BlockPos pos) { return new LevelChunk(new ChunkPos(pos)); }

    // ---- blocks ----
    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    /** Sets the block (flags as the game's: 1 neighbours, 2 clients; both just accepted here); false outside the world or when unchanged. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos key = pos.immutable();
        BlockState old = state.isAir() ? blocks.remove(key) : blocks.put(key, state);
        if (old != null && old != state) { BlockEntity be = blockEntities.remove(key); if (be != null) be.setRemoved(); }
        return old != state && !(old == null && state.isAir());
    }
    /**
     * Any fluid here leaves a water block and isMoving is ignored; Minecraft places the fluid's
     * own block and adds a flag when moving.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, getFluidState(pos).isEmpty() ? Blocks.AIR.defaultBlockState() : Blocks.WATER.defaultBlockState(), 3); }

    /** Breaks the block like an explosion or a mob would, optionally dropping its loot. */
    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) net.minecraft.world.level.block.Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, net.minecraft.world.item.ItemStack.EMPTY);
        // This always leaves air and plays no break particles or sound, unlike Minecraft, which
        // leaves the position's fluid block and plays both.
        boolean changed = setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        if (changed) gameEvent(breaker, GameEvent.BLOCK_DESTROY, pos);
        return changed;
    }

    @Nullable public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** Y just above the highest block in the column that the heightmap counts. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, 0, z);
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            p.setY(y);
            if (type.isOpaque().test(getBlockState(p))) return y + 1;
        }
        return getMinBuildHeight();
    }
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ()); }

    /** Walks the ray in small steps and returns the first block it enters that the context counts (or a miss at the end). */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo(), d = to.subtract(from);
        int steps = Math.max(1, (int) Math.ceil(d.length() / 0.05));
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(d.scale(i / (double) steps));
            BlockPos bp = BlockPos.containing(p.x, p.y, p.z);
            BlockState s = getBlockState(bp);
            boolean hit = ctx.block() == ClipContext.Block.COLLIDER ? s.blocksMotion() : !s.isAir() && s.getFluidState().isEmpty();
            if (!hit && ctx.fluid() != ClipContext.Fluid.NONE && !s.getFluidState().isEmpty()) hit = true;
            // The result carries only hit or miss, not the block position, face or point that
            // Minecraft reports.
            if (hit) return new BlockHitResult(false);
        }
        return new BlockHitResult(true);
    }

    // ---- biomes ----
    public Holder<Biome> getBiome(BlockPos pos) { return biomes.getOrDefault(ChunkPos.asLong(pos.getX(), pos.getZ()), defaultBiome); }
    /** Sets the biome of the whole column at pos. */
    public void setBiome(BlockPos pos, Holder<Biome> biome) { biomes.put(ChunkPos.asLong(pos.getX(), pos.getZ()), biome); }

    // ---- entities ----
    public boolean addFreshEntity(Entity e) { if (!entities.contains(e)) entities.add(e); return true; }
    public void removeEntity(Entity e) { entities.remove(e); }
    public List<Entity> getAllEntities() { return List.copyOf(entities); }
    @Nullable public Entity getEntity(int id) { for (Entity e : entities) if (e.getId() == id) return e; return null; }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }
    public List<Entity> getEntities(@Nullable Entity except, AABB box) { return getEntities(except, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    /** Ticks the clock and every entity in it. */
    public void tick() {
        gameTime++;
        for (Entity e : List.copyOf(entities)) if (!e.isRemoved()) e.tick();
    }

    // ---- effects ----
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }
    public void gameEvent(@Nullable Entity source, GameEvent event, BlockPos pos) { gameEvents.add(event.name() + "@" + pos.getX() + "," + pos.getY() + "," + pos.getZ()); }
}
