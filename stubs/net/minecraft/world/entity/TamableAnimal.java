// Stand-in for the host (Minecraft/NeoForge): an animal a player can tame and own.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

public class TamableAnimal extends LivingEntity {
    @Nullable private UUID ownerUUID;

    public TamableAnimal(Level level) { super(level); }
    public boolean isOwnedBy(LivingEntity e) { return e.getUUID().equals(ownerUUID); }
}
