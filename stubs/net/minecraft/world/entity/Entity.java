// Stand-in for the host (Minecraft/NeoForge): base of everything that lives in a level.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;

/**
 * Position, motion, fire and attachments are plain fields here, with no chunk tracking, block
 * collision or network sync as in the host.
 */
public abstract class Entity implements IAttachmentHolder {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    protected Level level;
    protected final RandomSource random = RandomSource.create();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    protected float bbWidth = 0.6F, bbHeight = 1.8F;
    private boolean removed, sprinting;
    private int remainingFireTicks;
    /** Hurt cooldown in ticks; damage during the last half of it must exceed the previous hit. */
    public int invulnerableTime;
    @Nullable private PlayerTeam team;
    private final CompoundTag persistentData = new CompoundTag();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    protected Entity(Level level) { this.level = level; }

    public Level level() { return level; }
    public int getId() { return id; }
    /** The client gives its copy of an entity the server's id, as the spawn packet does. */
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public RandomSource getRandom() { return random; }
    @Nullable public MinecraftServer getServer() { return level instanceof ServerLevel sl ? sl.getServer() : null; }
    public DamageSources damageSources() { return level.damageSources(); }

    /**
     * The name here is the lowercased class name, while the host uses the custom name or the
     * entity type's translated name.
     */
    public Component getName() { return Component.literal(getClass().getSimpleName().toLowerCase()); }
    public Component getDisplayName() { return getName(); }
    public String getScoreboardName() { return getStringUUID(); }
    /**
     * No team is ever set in this stub, so this always gives null, while the host looks the team
     * up on the scoreboard.
     */
    @Nullable public PlayerTeam getTeam() { return team; }
    public CompoundTag getPersistentData() { return persistentData; }

    // ---- attachments ----
    @Override @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) { return (T) attachments.computeIfAbsent(type, t -> t.createDefault()); }
    @Override @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, data); }

    // ---- position / motion ----
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return new BlockPos(getBlockX(), getBlockY(), getBlockZ()); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 p) { setPos(p.x, p.y, p.z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setYRot(yRot); setXRot(xRot); }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float r) { yRot = r; }
    public void setXRot(float r) { xRot = Math.max(-90F, Math.min(90F, r)); }
    public float getEyeHeight() { return bbHeight * 0.85F; }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
    /**
     * The partial tick is ignored here, while the host interpolates between the last and current
     * positions.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }
    /**
     * The partial tick is ignored here, while the host interpolates the rotation.
     */
    public Vec3 getViewVector(float partialTick) { return getLookAngle(); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
    public void push(double dx, double dy, double dz) { deltaMovement = deltaMovement.add(dx, dy, dz); }
    public void push(Vec3 v) { push(v.x, v.y, v.z); }
    public float getBbHeight() { return bbHeight; }
    public AABB getBoundingBox() { double h = bbWidth / 2.0; return new AABB(x - h, y, z - h, x + h, y + bbHeight, z + h); }
    public double distanceToSqr(double ox, double oy, double oz) { double dx = x - ox, dy = y - oy, dz = z - oz; return dx * dx + dy * dy + dz * dz; }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.x, e.y, e.z); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }
    public boolean isSprinting() { return sprinting; }
    public boolean isSpectator() { return false; }

    // ---- fire / life ----
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int t) { remainingFireTicks = t; }
    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; level.removeEntity(this); }
    /** Plain entities take no damage. */
    public boolean hurt(DamageSource source, float amount) { return false; }

    /** Drops a stack at this entity's feet plus an offset, as loot drops do. */
    @Nullable public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide()) return null;
        ItemEntity ie = new ItemEntity(level, x, y + yOffset, z, stack);
        ie.setDefaultPickUpDelay();
        level.addFreshEntity(ie);
        return ie;
    }

    /** One game tick: motion is applied and damped, fire burns down. */
    public void tick() {
        // Motion moves the entity with no block collision and is damped by a flat 0.6 each tick
        // (1.0, then 0.6, then 0.36), while the host moves entities through collision with its own
        // friction.
        if (deltaMovement.lengthSqr() > 1.0E-8) {
            setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
            deltaMovement = deltaMovement.scale(0.6);
        } else deltaMovement = Vec3.ZERO;
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1.0F);
            remainingFireTicks--;
        }
    }

    @Override public String toString() { return getClass().getSimpleName() + "[id=" + id + ", " + position() + "]"; }
}
