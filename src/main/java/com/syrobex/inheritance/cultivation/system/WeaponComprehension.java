/*
 * Turns each qi gain into progress on a per-weapon counter picked from the main-hand item. The
 * first time a counter reaches 1000, it grants that weapon's extra skill and forces a client sync.
 * The hasUnlocked checks read the same counters, so callers must run trackGain after the gain is
 * applied.
 */
package com.syrobex.inheritance.cultivation.system;

import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.network.CultivationSyncHelper;
import com.syrobex.inheritance.registry.ModAttachments;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;

/**
 * Tracks weapon-specific comprehension when the player gains cultivation.
 * Swords, axes, sticks and unarmed are tracked.
 */
public final class WeaponComprehension {
    private WeaponComprehension() {}

    public static final String KEY_SWORD = "weapon_comp_sword";
    public static final String KEY_AXE = "weapon_comp_axe";
    public static final String KEY_STICK = "weapon_comp_stick";
    public static final String KEY_UNARMED = "weapon_comp_unarmed";

    public static final int UNLOCK_THRESHOLD = 1000;

    /**
     * Call this after a qi gain is applied to the player.
     */
    public static void trackGain(ServerPlayer sp, long gainedQi) {
        // Zero or negative gains and a null player add nothing.
        if (sp == null || gainedQi <= 0) return;
        CultivationData data = sp.getData(ModAttachments.CULTIVATION.get());
        if (data == null) return;

        // An empty hand counts as unarmed. Swords are matched before axes, and only the exact
        // stick item counts; any other item earns no progress.
        ItemStack stack = sp.getMainHandItem();
        String key;
        if (stack.isEmpty()) {
            key = KEY_UNARMED;
        } else if (stack.getItem() instanceof SwordItem) {
            key = KEY_SWORD;
        } else if (stack.getItem() instanceof AxeItem) {
            key = KEY_AXE;
        } else if (stack.is(Items.STICK)) {
            key = KEY_STICK;
        } else {
            // Ignore non-tracked items
            return;
        }
        // The value is captured before adding so the skill is granted only on crossing the
        // threshold. For example, 990 plus 20 gives 1010 and grants the skill, and later gains
        // grant nothing more.
        int before = data.getProgressValue(key);
        // Gains above the int range are clamped, so a gain of 5,000,000,000 adds 2,147,483,647.
        int added = (int) Math.min(Integer.MAX_VALUE, gainedQi);
        int now = data.addProgress(key, added);
        // Unlock when crossing the threshold for the first time
        if (before < UNLOCK_THRESHOLD && now >= UNLOCK_THRESHOLD) {
            // Grant the matching weapon skill
            if (KEY_UNARMED.equals(key)) {
                // Grant unarmed core skill
                data.addExtraSkill("inheritance:weapon/unarmed_martialist", false);
            } else if (KEY_SWORD.equals(key)) {
                data.addExtraSkill("inheritance:weapon/heavenly_sword_slash", false);
            } else if (KEY_AXE.equals(key)) {
                data.addExtraSkill("inheritance:weapon/axe_cleave", false);
            } else if (KEY_STICK.equals(key)) {
                data.addExtraSkill("inheritance:weapon/stick_dual_slash", false);
            }
            // A failed sync is swallowed, and the skill stays granted on the server side.
            try { CultivationSyncHelper.forceSync(sp, "WeaponComprehension:unlock:" + key); } catch (Throwable ignored) {}
        }
    }

    public static boolean hasUnlockedSword(ServerPlayer sp) {
        return hasUnlocked(sp, KEY_SWORD);
    }

    public static boolean hasUnlockedAxe(ServerPlayer sp) {
        return hasUnlocked(sp, KEY_AXE);
    }

    public static boolean hasUnlockedStick(ServerPlayer sp) {
        return hasUnlocked(sp, KEY_STICK);
    }

    public static boolean hasUnlockedUnarmed(ServerPlayer sp) {
        return hasUnlocked(sp, KEY_UNARMED);
    }

    private static boolean hasUnlocked(ServerPlayer sp, String key) {
        if (sp == null) return false;
        CultivationData data = sp.getData(ModAttachments.CULTIVATION.get());
        if (data == null) return false;
        // Unlock status comes from the counter alone, not from whether the extra skill is still
        // present.
        return data.getProgressValue(key) >= UNLOCK_THRESHOLD;
    }
}
