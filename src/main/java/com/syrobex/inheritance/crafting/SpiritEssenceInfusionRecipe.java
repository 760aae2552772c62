package com.syrobex.inheritance.crafting;

/**
 * Deprecated placeholder retained to document the removal of spirit essence infusion.
 */
@Deprecated(forRemoval = true)
public final class SpiritEssenceInfusionRecipe {
    /**
     * Throwing here makes even reflective instantiation fail, not only direct calls.
     */
    private SpiritEssenceInfusionRecipe() {
        throw new UnsupportedOperationException("Spirit essence infusion crafting has been removed.");
    }
}
