/*
 * Plain data record pairing a deity's id, name and lore with its list of DeitySkill entries.
 */
package com.syrobex.inheritance.common;

import java.util.List;

public record Deity(
    String id,
    String name,
    String lore,
    List<DeitySkill> skills
) {}
