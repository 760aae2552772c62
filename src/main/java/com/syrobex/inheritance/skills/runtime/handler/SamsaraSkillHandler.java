/*
 * Routes exactly two samsara skills, matched by full id, to their own SkillRuntime methods and
 * passes the skill type along with the player.
 */
package com.syrobex.inheritance.skills.runtime.handler;

import com.syrobex.inheritance.skills.SkillType;
import com.syrobex.inheritance.skills.runtime.SkillRuntime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class SamsaraSkillHandler implements SkillUseHandler {

    /**
     * Both ids are parsed once. They are compared with equals, so any other id, including other
     * samsara paths, is left to later handlers.
     */
    private static final ResourceLocation WORLD_PURIFYING_SWORD =
        ResourceLocation.parse("inheritance:samsara/world_purifying_sword");
    private static final ResourceLocation FINGER_OF_SAMSARA =
        ResourceLocation.parse("inheritance:samsara/finger_of_samsara");

    @Override
    public boolean matches(SkillType type) {
        ResourceLocation id = type.id();
        return WORLD_PURIFYING_SWORD.equals(id) || FINGER_OF_SAMSARA.equals(id);
    }

    @Override
    public void apply(SkillType type, ServerPlayer player) {
        ResourceLocation id = type.id();
        // apply repeats the id test so each skill reaches its own method; an unmatched id does
        // nothing.
        if (WORLD_PURIFYING_SWORD.equals(id)) {
            SkillRuntime.samsaraWorldPurifyingSword(type, player);
        } else if (FINGER_OF_SAMSARA.equals(id)) {
            SkillRuntime.samsaraFingerOfSamsara(type, player);
        }
    }
}
