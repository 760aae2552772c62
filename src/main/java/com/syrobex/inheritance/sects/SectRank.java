package com.syrobex.inheritance.sects;

/**
 * Ranks inside a data-defined sect, lowest first. Declaration order is the rank order: the sect
 * teleport gate compares ordinals, so a new rank must be inserted where it belongs.
 */
public enum SectRank { DISCIPLE, INNER, CORE, ELDER, LEADER }
