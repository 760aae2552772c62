// Stand-in for the host (Minecraft/NeoForge): factory of the damage sources a level hands out.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * The sources here carry only a message id, while the host builds them from registered damage
 * types.
 */
public class DamageSources {
    private final DamageSource generic = new DamageSource("generic", null, null);
    private final DamageSource magic = new DamageSource("magic", null, null);
    private final DamageSource onFire = new DamageSource("onFire", null, null);

    public DamageSource generic() { return generic; }
    public DamageSource magic() { return magic; }
    public DamageSource onFire() { return onFire; }
    public DamageSource playerAttack(Player p) { return new DamageSource("player", p, p); }
    public DamageSource indirectMagic(Entity source, @Nullable Entity indirect) { return new DamageSource("indirectMagic", source, indirect); }
}
