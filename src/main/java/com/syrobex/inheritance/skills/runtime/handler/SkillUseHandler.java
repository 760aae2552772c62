/*
 * Defines a skill handler: matches tests whether the handler takes a skill, and apply then runs
 * it.
 */
package com.syrobex.inheritance.skills.runtime.handler;

import com.syrobex.inheritance.skills.SkillType;

import net.minecraft.server.level.ServerPlayer;

public interface SkillUseHandler {
    boolean matches(SkillType type);
    void apply(SkillType type, ServerPlayer player);
}
