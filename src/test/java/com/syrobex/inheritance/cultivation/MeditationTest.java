/*
 * Drives meditation end to end through the Host harness, which exposes a server player, key
 * presses, ticking and HUD rendering. The first test uses a manual, places a metal node at the
 * player's feet and toggles meditation with the quick-meditate key. It then checks the qi gained
 * per second and the detail HUD lines. It puts back each player and client value it changed. The
 * second test joins a separate player, so that player's weapon comprehension progress and extra
 * skills start empty.
 */
package com.syrobex.inheritance.cultivation;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.syrobex.inheritance.client.ClientState;
import com.syrobex.inheritance.config.InheritanceConfig;
import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.cultivation.system.WeaponComprehension;
import com.syrobex.inheritance.manuals.ManualItem;
import com.syrobex.inheritance.manuals.elemental.ElementalType;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.registry.ModItems;
import com.syrobex.inheritance.reputation.Factions;
import com.syrobex.inheritance.world.node.ElementalNodeManager;
import host.Host;
import java.util.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class MeditationTest {
    static final Host h = Host.start();

    /**
     * A null id leaves the stack with no manual id set; the second test uses that as its blank
     * manual.
     */
    static ItemStack manual(String id) {
        ItemStack s = new ItemStack(ModItems.CULTIVATION_MANUAL.get());
        if (id != null) ManualItem.setManualId(s, ResourceLocation.parse(id));
        return s;
    }

    @Test
    void meditationKeyGainsQiScaledByNodeAndHudShowsIt() {
        CultivationData d = h.player.getData(ModAttachments.CULTIVATION.get());
        // The starting x is kept so the player can be put back there at the end of the test.
        double x0 = h.player.getX();
        h.player.setPos(3000, h.player.getY(), h.player.getZ());
        h.player.setItemInHand(InteractionHand.MAIN_HAND, manual("inheritance:azure_sword_manual"));
        h.player.getMainHandItem().getItem().use(h.player.level(), h.player, InteractionHand.MAIN_HAND);
        assertEquals("inheritance:azure_sword_manual", d.getActiveManual());
        var node = h.player.blockPosition();
        // The node sits on the player's own block, which is why the HUD reports the aura distance
        // as 0.0m.
        ElementalNodeManager.addNode(h.player.serverLevel(), node, ElementalType.METAL, "test");
        h.key("key.inheritance.quick_meditate");
        assertTrue(d.isMeditating());
        long qi = d.getQi();
        h.tick(20);
        // Twenty ticks are one second at 5 qi per second, the value the second test restores. That
        // is scaled by the 1.50x figure the HUD shows and by one plus the faction qi bonus: with
        // no bonus, round(5 * 1.5) = round(7.5) = 8.
        assertEquals(qi + Math.round(5 * 1.5 * (1 + Factions.qiRateBonus(h.player.getUUID()))), d.getQi());
        boolean details = ClientState.showCultivationHudDetails;
        // Detail mode adds the Qi, Manual, Node and Env lines; the old flag is kept so it can be
        // restored afterwards.
        ClientState.showCultivationHudDetails = true;
        var hud = h.renderHud().strings();
        assertTrue(hud.containsAll(List.of("Qi:" + d.getQi(), "Manual:azure_sword_manual", "Node:Metal 1.25x / 1.50x", "Within aura (0.0m)")), hud::toString);
        assertTrue(hud.stream().anyMatch(s -> s.startsWith("Env:")));
        // A second press of the same key stops meditation, so the next second must add no qi.
        h.key("key.inheritance.quick_meditate");
        qi = d.getQi();
        h.tick(20);
        assertFalse(d.isMeditating());
        assertEquals(qi, d.getQi());
        ElementalNodeManager.removeNode(h.player.serverLevel(), node);
        // One more second of ticks lets the HUD drop the removed node and fall back to its
        // none-nearby line.
        h.tick(20);
        assertTrue(h.renderHud().strings().contains("Node: none nearby"));
        ClientState.showCultivationHudDetails = details;
        d.setActiveManual(null);
        h.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        h.player.setPos(x0, h.player.getY(), h.player.getZ());
    }

    @Test
    void comprehensionUnlocksOnceAndBlankOrUnknownManualsChangeNothing() {
        // A fresh player keeps this test's progress and skills apart from h.player's.
        ServerPlayer p = new ServerPlayer(h.server, h.server.overworld(), new GameProfile(UUID.randomUUID(), "Monk"));
        h.server.getPlayerList().add(p);
        CultivationData d = p.getData(ModAttachments.CULTIVATION.get());
        // A manual with no id and one with an id no manual matches are both used; neither may set
        // an active manual.
        for (String id : new String[] {null, "inheritance:no_such_manual"}) {
            p.setItemInHand(InteractionHand.MAIN_HAND, manual(id));
            p.getMainHandItem().getItem().use(p.level(), p, InteractionHand.MAIN_HAND);
        }
        assertNull(d.getActiveManual());
        d.setMeditating(true);
        // At 600 qi per second, each 20-tick second is worth 600 comprehension progress; the
        // finally block restores 5 and removes the player.
        InheritanceConfig.COMMON.meditationQiPerSecond.set(600);
        try {
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND));
            h.tick(20);
            // A diamond in hand advances neither sword nor unarmed comprehension.
            assertEquals(0, d.getProgressValue(WeaponComprehension.KEY_SWORD) + d.getProgressValue(WeaponComprehension.KEY_UNARMED));
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
            h.tick(20);
            // After one second with the sword, progress is 600 and no skill has unlocked yet.
            assertTrue(d.getExtraSkills().isEmpty());
            h.tick(40);
            // Three seconds with the sword give 600 * 3 = 1800, and the list holds exactly one
            // unlocked skill.
            assertEquals(1800, d.getProgressValue(WeaponComprehension.KEY_SWORD));
            assertEquals(List.of("inheritance:weapon/heavenly_sword_slash"), d.getExtraSkills());
        } finally {
            InheritanceConfig.COMMON.meditationQiPerSecond.set(5);
            h.server.getPlayerList().remove(p);
        }
    }
}
