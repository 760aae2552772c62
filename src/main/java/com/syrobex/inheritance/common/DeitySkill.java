/*
 * Plain data record for one skill: its id, name, free-form type string and description text.
 */
package com.syrobex.inheritance.common;

public record DeitySkill(
    String id,
    String name,
    String type,
    String description
) {}
