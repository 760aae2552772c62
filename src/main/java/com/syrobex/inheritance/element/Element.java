package com.syrobex.inheritance.element;

import java.util.Locale;

/** Elements of world resources (dragon vein clusters, essences). Saved by name, so never rename. */
public enum Element {
    NEUTRAL, FIRE, WATER, EARTH, METAL, THUNDER, WIND, ICE, LIGHT, DARK, WOOD, DEMON, POISON, BLOOD;

    /** Lower-case name used in item ids, e.g. "fire". */
    public String id() { return name().toLowerCase(Locale.ROOT); }
}
