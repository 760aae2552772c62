// Stand-in for the host (Minecraft/NeoForge): the client's view of a dimension. In the one-process host it mirrors the server level of the
// same dimension (as the network would keep it in step): blocks, biomes, clock and entities are read from there.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final ServerLevel source;

    public ClientLevel(ServerLevel source) {
        super(source.dimension(), true);
        this.source = source;
    }

    @Override public BlockState getBlockState(BlockPos pos) { return source.getBlockState(pos); }
    @Override @Nullable public BlockEntity getBlockEntity(BlockPos pos) { return source.getBlockEntity(pos); }
    @Override public Holder<Biome> getBiome(BlockPos pos) { return source.getBiome(pos); }
    @Override public long getGameTime() { return source.getGameTime(); }
    @Override public boolean isThundering() { return source.isThundering(); }
    @Override @Nullable public Entity getEntity(int id) { return source.getEntity(id); }
    @Override public List<Entity> getAllEntities() { return source.getAllEntities(); }
    @Override public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) { return source.getEntities(except, box, filter); }
    @Override public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) { return source.getEntitiesOfClass(type, box, filter); }
}
