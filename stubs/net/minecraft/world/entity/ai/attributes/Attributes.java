// Stand-in for the host (Minecraft/NeoForge): the vanilla attributes.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;

public final class Attributes {
    private Attributes() {}
    /** Every attribute below, in declaration order; living entities get an instance of each. */
    public static final List<Holder<Attribute>> ALL = new ArrayList<>();

    public static final Holder<Attribute> MAX_HEALTH = reg("max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = reg("movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = reg("attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> ARMOR = reg("armor", 0.0, 0.0, 30.0);

    private static Holder<Attribute> reg(String name, double def, double min, double max) {
        Holder<Attribute> h = Holder.direct(new Attribute("attribute.name.generic." + name, def, min, max));
        ALL.add(h);
        return h;
    }
}
