// Stand-in for the host (Minecraft/NeoForge): entities with health, effects, attributes and hands.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private float lastHurt;
    protected boolean dead;
    private ItemStack mainHand = ItemStack.EMPTY, offHand = ItemStack.EMPTY;

    protected LivingEntity(Level level) {
        super(level);
        for (Holder<Attribute> a : Attributes.ALL) attributes.put(a, new AttributeInstance(a));
        health = getMaxHealth();
    }

    // ---- attributes / health ----
    @Nullable public AttributeInstance getAttribute(Holder<Attribute> a) { return attributes.get(a); }
    public double getAttributeValue(Holder<Attribute> a) { return attributes.get(a).getValue(); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getHealth() { return health; }
    public void setHealth(float h) { health = Math.max(0F, Math.min(getMaxHealth(), h)); }
    public void heal(float amount) { if (health > 0F) setHealth(health + amount); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
    public boolean isDeadOrDying() { return health <= 0F; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0F; }

    protected boolean isInvulnerableTo(DamageSource source) { return false; }

    /**
     * Server-side damage: LivingIncomingDamageEvent may cancel or change the amount, the hurt
     * cooldown absorbs repeat hits that are not stronger, and lethal damage leads to die(source).
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // No armor or absorption reduction is applied here, unlike in the host; a 5 hit followed
        // by a 7 hit within the cooldown takes 5 and then 2 health.
        if (isInvulnerableTo(source) || level.isClientSide() || isDeadOrDying()) return false;
        LivingIncomingDamageEvent ev = new LivingIncomingDamageEvent(this, source, amount);
        NeoForge.EVENT_BUS.post(ev);
        if (ev.isCanceled()) return false;
        amount = ev.getAmount();
        if (amount <= 0F) return false;
        float dealt = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else invulnerableTime = 20;
        lastHurt = amount;
        setHealth(health - dealt);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Death: LivingDeathEvent first (cancelling keeps the entity alive at 1 health); mobs then leave the level. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        LivingDeathEvent ev = new LivingDeathEvent(this, source);
        NeoForge.EVENT_BUS.post(ev);
        // A cancelled death restores 1 health here, while the host's die only returns and leaves
        // health to the cancelling listener.
        if (ev.isCanceled()) { if (health <= 0F) health = 1F; return; }
        dead = true;
        onDied();
    }

    protected void onDied() { discard(); }

    // ---- effects ----
    public boolean addEffect(MobEffectInstance inst) { return addEffect(inst, null); }
    /**
     * No applicability event or immunity check runs here, unlike in the host; an existing effect
     * is merged only through update.
     */
    public boolean addEffect(MobEffectInstance inst, @Nullable Entity source) {
        MobEffectInstance old = effects.get(inst.getEffect());
        if (old == null) { effects.put(inst.getEffect(), inst); return true; }
        return old.update(inst);
    }
    public boolean hasEffect(Holder<MobEffect> e) { return effects.containsKey(e); }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> e) { return effects.get(e); }
    public boolean removeEffect(Holder<MobEffect> e) { return effects.remove(e) != null; }

    // ---- hands ----
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack; }
    public ItemStack getMainHandItem() { return mainHand; }

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        effects.values().removeIf(e -> !e.tick());
    }
}
