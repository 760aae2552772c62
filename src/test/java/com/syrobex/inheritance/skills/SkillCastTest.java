/*
 * Drives skill casting end to end on a started host. Helpers create far-apart players with set
 * cultivation data, place zombies ahead of them and feed the cast packet straight into its server
 * handler. The tests then check spend, damage, effects, use counters and milestone messages. One
 * test goes through the key bindings and the client screen, one walks through each refusal in
 * turn, and one checks how costs are split and how uses are counted.
 */
package com.syrobex.inheritance.skills;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.syrobex.inheritance.client.ClientSkills;
import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.network.CultivationSyncHelper;
import com.syrobex.inheritance.network.packets.ActivateSkillC2S;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.util.Advancements;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import org.junit.jupiter.api.Test;

class SkillCastTest {
    /**
     * Shared by every fresh call and bumped once per call, so each new player gets its own name
     * and an x position 200 blocks past the previous one.
     */
    static int spot = 0;
    static final String AZ = "inheritance:azure_sword_manual/";

    /** A fresh non-op player, logged in far from everyone else, looking along +Z. */
    static ServerPlayer fresh(host.Host h, int realm, long adv, String manual) {
        ServerPlayer p = new ServerPlayer(h.server, h.server.overworld(), new GameProfile(UUID.randomUUID(), "s" + spot));
        // The name above reads spot before this post-increment, so the name and the offset use the
        // same index: spot 0 gives s0 at x 2000, and spot 1 gives s1 at x 2200.
        p.setPos(2000 + 200 * spot++, -64, 0.5);
        h.server.getPlayerList().add(p);
        CultivationData d = data(p);
        d.setRealm(realm); d.setAdvancedQi(adv); d.setActiveManual(manual);
        return p;
    }
    static CultivationData data(Player p) { return p.getData(ModAttachments.CULTIVATION.get()); }
    /** A zombie of that health dz blocks ahead of p. */
    static Zombie zombie(ServerPlayer p, double dz, float hp) {
        Zombie z = new Zombie(p.serverLevel());
        // The maximum is raised before setHealth because Minecraft clamps health to the current
        // maximum, so 100 or 200 would otherwise be cut to the zombie's default 20.
        z.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(hp);
        // Same x and y as the player and dz further along +Z, the way the player faces.
        z.setHealth(hp); z.setPos(p.getX(), p.getY(), p.getZ() + dz);
        p.serverLevel().addFreshEntity(z);
        return z;
    }
    /** The packet the cast key sends, handled as the server does for player p. */
    static void cast(ServerPlayer p, String id) {
        // enqueueWork runs the task at once, so by the time cast returns every effect of the
        // handler is applied and can be asserted without ticking.
        ActivateSkillC2S.handle(new ActivateSkillC2S(id), new IPayloadContext() {
            public Player player() { return p; }
            public void enqueueWork(Runnable r) { r.run(); }
        });
    }
    /**
     * Null when the player has had no messages yet, otherwise the most recent one.
     */
    static String last(ServerPlayer p) { return p.messages.isEmpty() ? null : p.messages.get(p.messages.size() - 1); }

    @Test
    void keysPickAndCastASkillThatHitsANearbyMob() {
        host.Host h = host.Host.start();
        ServerPlayer p = h.player;
        // Swaps in a blank CultivationData, clears stored advancement progress and pushes that
        // state to the client, so the shared host player starts and ends this test blank.
        Runnable reset = () -> {
            p.setData(ModAttachments.CULTIVATION.get(), new CultivationData());
            p.getPersistentData().remove(Advancements.KEY);
            CultivationSyncHelper.forceSync(p, "test reset");
        };
        reset.run();
        // Fetched after reset, because reset swaps in a new object and a reference taken earlier
        // would point at the discarded data.
        CultivationData d = data(p);
        Zombie z = zombie(p, 2, 20);
        try {
            d.setActiveManual("inheritance:azure_sword_manual"); d.setRealm(1); d.setAdvancedQi(100);
            h.key("key.inheritance.skills_gui"); // opens the screen and asks the server for the data
            h.tick();
            assertEquals(List.of(AZ + "skill_attack_1", AZ + "skill_support_1", AZ + "ultimate", AZ + "realm_1"), ClientSkills.skills());
            h.key("key.inheritance.scroll_prev_skill");
            h.key("key.inheritance.scroll_prev_skill");
            h.key("key.inheritance.scroll_next_skill");
            assertEquals(AZ + "realm_1", ClientSkills.selectedId());
            // Expected damage is 4 (2 + 2 × tier 1) times this scale, so the zombie should keep 20
            // - 4 × scale health.
            float scale = com.syrobex.inheritance.skills.runtime.SkillRuntime.skillScale(p);
            h.key("key.inheritance.cast_selected"); // realm_1: cost 15, a burst of 2 + 2 * 1, metal weakens
            // 100 qi minus the cost of 15 leaves 85.
            assertEquals(85, d.getAdvancedQi());
            // The client player's copy shows the same 85, so the spend reached the client.
            assertEquals(85, data(h.mc.player).getAdvancedQi());
            assertEquals(20 - 4 * scale, z.getHealth(), 1e-4);
            assertTrue(z.hasEffect(MobEffects.WEAKNESS));
            assertEquals(1, d.getProgressValue("skill_use_total"));
            assertTrue(h.newMessages().contains("Milestone reached: First Technique"));
            assertTrue(h.renderScreen().strings().contains("Last cast: " + AZ + "realm_1 by you (tier 1)"));
        } finally {
            // Cleanup runs even when an assertion fails, so the shared player's data and the open
            // screen do not carry into other tests.
            z.discard();
            reset.run();
            h.mc.setScreen(null);
            h.tick();
        }
    }

    /** Each refusal gives its message and leaves energy, target and use counter as they were. */
    @Test
    void refusalsGiveTheirMessageAndChangeNothing() {
        host.Host h = host.Host.start();
        ServerPlayer p = fresh(h, 1, 10, null);
        CultivationData d = data(p);
        Zombie z = zombie(p, 2, 20);
        // Each following line removes the cause of the refusal before it, so each check reaches
        // the next reason for refusing.
        refused(p, z, AZ + "skill_attack_1", "Select a cultivation manual before using manual skills.");
        d.setActiveManual("inheritance:nope");
        refused(p, z, AZ + "skill_attack_1", "Your active manual is not recognized; cannot cast this skill.");
        d.setActiveManual("inheritance:azure_sword_manual");
        refused(p, z, "inheritance:peerless_sigil/sigil_mark", "This skill belongs to the sigil path. Your active manual is sword.");
        refused(p, z, "inheritance:weapon/heavenly_sword_slash", "Requires a sword in main hand");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // A sword in hand is not enough while sword comprehension is below 1000.
        refused(p, z, "inheritance:weapon/heavenly_sword_slash", "Sword comprehension insufficient (need 1000)");
        refused(p, z, AZ + "skill_attack_1", "Not enough energy");
        // Divine power pays only for tier 7+ or bloodline skills, and only from realm 6.
        d.setDivinePower(100);
        refused(p, z, "inheritance:golden_dragon/skill_1", "Not enough energy");
        d.setRealm(6);
        refused(p, z, AZ + "skill_attack_1", "Not enough energy");
        d.setAdvancedQi(100);
        // An unknown skill id is refused with no message at all.
        refused(p, z, "inheritance:no_such/skill", null);
        // 30 ticks ahead is 1.5 s at 20 ticks a second, shown as 2 s.
        d.setIntimidationSuppressedUntil(p.serverLevel().getGameTime() + 30);
        refused(p, z, AZ + "skill_attack_1", "Your will is suppressed; skills unusable for 2 s.");
        d.setIntimidationSuppressedUntil(0);
        p.setGameMode(GameType.SPECTATOR);
        refused(p, z, AZ + "skill_attack_1", null);
    }

    /**
     * With msg null no new message may appear; otherwise exactly one, equal to msg. Energy and
     * divine power are compared with snapshots, the zombie must keep its 20 health and the use
     * counter must still be 0.
     */
    static void refused(ServerPlayer p, Zombie z, String id, String msg) {
        CultivationData d = data(p);
        long adv = d.getAdvancedQi(), div = d.getDivinePower();
        int n = p.messages.size();
        cast(p, id);
        assertEquals(msg, msg == null ? null : last(p), id);
        assertEquals(n + (msg == null ? 0 : 1), p.messages.size(), id);
        assertEquals(adv, d.getAdvancedQi(), id);
        assertEquals(div, d.getDivinePower(), id);
        assertEquals(20f, z.getHealth(), id);
        assertEquals(0, d.getProgressValue("skill_use_total"), id);
    }

    @Test
    void costIsPaidInOrderAndUsesAreCounted() {
        host.Host h = host.Host.start();
        ServerPlayer p = fresh(h, 6, 10, "inheritance:azure_sword_manual");
        CultivationData d = data(p);
        d.setDivinePower(100);
        // The cost of 30 is paid first from the 10 qi, then the other 20 from divine power: 10 → 0
        // and 100 → 80.
        cast(p, "inheritance:golden_dragon/skill_1");
        assertEquals(0, d.getAdvancedQi());
        assertEquals(80, d.getDivinePower());
        d.setAdvancedQi(100);
        cast(p, "inheritance:peerless_sigil/sigil_mark");
        assertTrue(last(p).startsWith("This skill belongs"));
        // At permission level 2 the sigil skill passes despite the sword manual and costs 40: 100
        // → 60.
        p.setPermissionLevel(2);
        cast(p, "inheritance:peerless_sigil/sigil_mark");
        assertEquals(60, d.getAdvancedQi());
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        d.addProgress("weapon_comp_sword", 1000);
        Zombie z = zombie(p, 2, 100);
        // The slash costs 40 as well: 60 → 20.
        cast(p, "inheritance:weapon/heavenly_sword_slash");
        assertEquals(20, d.getAdvancedQi());
        assertTrue(z.getHealth() < 100);
        // Three casts succeeded above, so adding 95 puts the counter at 98.
        d.setRealm(10);
        d.addProgress("skill_use_total", 95);
        // Qi stays at 20, so the ultimate takes none of it here. This use makes 99, one short of
        // the milestone.
        cast(p, AZ + "ultimate");
        assertEquals(20, d.getAdvancedQi());
        assertFalse(p.messages.contains("Milestone reached: Hundred Techniques"));
        // The second use reaches 100, and the milestone message is the last one sent.
        cast(p, AZ + "ultimate");
        assertEquals(100, d.getProgressValue("skill_use_total"));
        assertEquals("Milestone reached: Hundred Techniques", last(p));
    }
}
