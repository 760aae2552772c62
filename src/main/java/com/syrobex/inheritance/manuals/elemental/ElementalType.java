package com.syrobex.inheritance.manuals.elemental;

import java.util.Locale;

/** Elemental affinities of manuals and elemental nodes. Saved and parsed by name. */
public enum ElementalType {
    NEUTRAL, FIRE, WATER, EARTH, METAL, THUNDER, WIND, ICE, LIGHT, DARK, WOOD, DEMON, POISON, BLOOD;

    /** Case-insensitive lookup for data files; null when the name is unknown. */
    public static ElementalType byName(String name) {
        if (name == null) return null;
        try { return valueOf(name.trim().toUpperCase(Locale.ROOT)); } catch (IllegalArgumentException e) { return null; }
    }
}
