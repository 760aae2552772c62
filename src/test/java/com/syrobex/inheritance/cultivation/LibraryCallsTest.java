/*
 * Checks library pieces without starting the host. It covers the manual rename registry's lookups,
 * overrides and reset, the mob cultivation data tag round trip with its clamping and defaults, and
 * a no-argument recipe constructor that refuses to run.
 */
package com.syrobex.inheritance.cultivation;

import static com.syrobex.inheritance.cultivation.ManualRenameRegistry.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syrobex.inheritance.crafting.SpiritEssenceInfusionRecipe;
import com.syrobex.inheritance.cultivation.mob.MobCultivationData;
import java.lang.reflect.InvocationTargetException;
import java.util.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class LibraryCallsTest {
    @Test
    void manualRenamesCanonicalizeOverrideAndReset() {
        // The finally block restores the default mappings, so the override cannot carry over into
        // other tests.
        try {
            assertEquals("inheritance:jade_body", canonicalize("inheritance:manual_01"));
            assertEquals("manual_01", canonicalize("manual_01")); // exact string, no namespace added
            assertTrue(isLegacy("inheritance:manual_30"));
            assertFalse(isLegacy("inheritance:jade_body"));
            // The key parsed from "old" takes the minecraft namespace, so "minecraft:old" matches
            // it; while this override is in place, manual_01 is no longer legacy.
            overrideMappings(Map.of(ResourceLocation.parse("old"), ResourceLocation.parse("inheritance:new")));
            assertEquals("inheritance:new", canonicalize("minecraft:old"));
            assertFalse(isLegacy("inheritance:manual_01"));
            // An empty override brings the default mappings back, so manual_30 maps again.
            overrideMappings(Map.of());
            assertEquals("inheritance:space", canonicalize("inheritance:manual_30"));
        } finally {
            resetToDefaults();
        }
    }

    @Test
    void mobDataRoundTripsClampedAndRecipeRefusesConstruction() throws Exception {
        MobCultivationData d = new MobCultivationData();
        d.setRealm(15);
        d.setQi(-5);
        d.setCategory(MobCultivationData.Category.BEAST);
        d.addSkill("a");
        d.addSkill("");
        d.addSkill("a");
        // After the round trip, realm 15 reads back as 12 and qi −5 as 0; the empty skill is
        // dropped but the duplicate "a" stays.
        d = MobCultivationData.fromTag(d.toTag());
        assertEquals(List.of(12, 0L, MobCultivationData.Category.BEAST, List.of("a", "a")), List.of(d.getRealm(), d.getQi(), d.getCategory(), d.getSkills()));
        CompoundTag t = new CompoundTag();
        t.putInt("realm", 0);
        t.putString("category", "DRAGONISH");
        // A tag with realm 0 and an unknown category name reads back as realm 1 and OTHER.
        d = MobCultivationData.fromTag(t);
        assertEquals(List.of(1, MobCultivationData.Category.OTHER), List.of(d.getRealm(), d.getCategory()));

        var c = SpiritEssenceInfusionRecipe.class.getDeclaredConstructor();
        c.setAccessible(true);
        // Reflection wraps the constructor's UnsupportedOperationException in an
        // InvocationTargetException, so the test checks the cause.
        assertInstanceOf(UnsupportedOperationException.class, assertThrows(InvocationTargetException.class, c::newInstance).getCause());
    }
}
